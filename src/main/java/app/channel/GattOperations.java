package app.channel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * One GATT client connection to a reader. Boolean returns say whether a request could be issued,
 * not its outcome, which arrives through GattListener.
 */
public interface GattOperations {

    /**
     * Closes any existing connection and initiates a new connection to the device.
     *
     * @param callback a {@link GattListener} that receives the connection events.
     * @return boolean, could the connection attempt be initiated.
     */
    boolean connect(GattListener callback);

    /**
     * Returns the name of the reader. Returns null if there is no gatt instance.
     *
     * @return the name of the reader.
     */
    String getReaderName();

    /**
     * In GattConnection this is true only when fullDownload is set and the platform is API 21 or
     * newer.
     */
    boolean requestHighPriority(boolean fullDownload);

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

    /**
     * Initiates discovery of services that are advertised by the remote device.
     *
     * @return boolean If a service discovery has been started.
     */
    boolean discoverServices();

    /**
     * Closes this gatt.
     *
     * @return true, if close was successful.
     * @see #connect(GattListener)
     */
    boolean close();

    /**
     * The RSSI value is not forwarded through GattListener.
     */
    boolean readRemoteRssi();

    boolean writeDescriptor(BluetoothGattDescriptor descriptor);

    /**
     * Gets the {@link BluetoothGattService} with the given {@link UUID} from the gatt.
     *
     * @param uuid The uuid of a {@link BluetoothGattService}.
     * @return The {@link BluetoothGattService} matching the given {@link UUID}, or null if none matches.
     */
    BluetoothGattService getService(UUID uuid);

    /**
     * Enables or disables notification on a given characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enable         If true, enable notification.  False otherwise.
     * @return True if a gatt instance was available. False otherwise.
     */
    boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable);

    /**
     * Disconnects an established connection, or cancels a connection attempt
     * currently in progress.
     *
     * @return if everything went ok
     */
    boolean disconnect();

    /**
     * Receives the gatt events forwarded by a {@link GattOperations} implementation.
     */
    interface GattListener {
        /**
         * Every callback passes the GattOperations that raised it, so one listener can tell
         * connections apart.
         */
        void onServicesDiscovered(GattOperations operations, int status);

        void onDescriptorWrite(GattOperations operations, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicChanged(GattOperations operations, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(GattOperations operations, BluetoothGattCharacteristic characteristic, int status);

        void onConnectionStateChange(GattOperations operations, int status, int newState);

        void onMtuChanged(GattOperations operations, int mtu, int status);

    }
}
