/*
 * Wraps one BluetoothGatt client for a single reader. It serves both as the GattOperations handle
 * callers use and as the Android callback the Bluetooth stack reports to. connect releases any
 * previous client, stores the listener and opens a new client to the reader's address. Connection
 * state, service discovery, descriptor and characteristic writes, characteristic changes and MTU
 * changes are passed to that listener with this object as the handle; the other events are only
 * logged. Most operations return false when no client is open, but getService and an accepted
 * requestHighPriority call the client directly, so they need a prior connect.
 */
package app.channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattConnection extends BluetoothGattCallback implements GattOperations {

    private static final Logger log = LoggerFactory.getLogger(GattConnection.class);

    private final Context context;
    private final Reader reader;
    /**
     * Set only by connect, so the forwarding callbacks below expect connect to have run first.
     */
    private GattListener listener;
    /**
     * Null before connect and after a successful close.
     */
    private BluetoothGatt gatt;

    public GattConnection(Context context, Reader reader) {
        this.reader = reader;
        this.context = context;
    }

    /**
     * Invokes the hidden {@code refresh} method of the gatt client through reflection on API levels below 21.
     *
     * @param gatt Gatt instance.
     * @return the result of the refresh call, false if it was not invoked or failed.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        if (Build.VERSION.SDK_INT < 21) {
            try {
                final Method refresh = gatt.getClass().getMethod("refresh");

                if (refresh != null) {
                    final boolean result = (Boolean) refresh.invoke(gatt);
                    return result;
                }
            } catch (Exception e) {
                log.warn("An exception occured while refreshing device");
            }
        }

        return false;
    }

    private BluetoothDevice getRemoteDevice(Context context, String address) {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter().getRemoteDevice(address);
    }

    @Override
    public boolean connect(GattListener listener) {
        // Releases any earlier client before the field is overwritten. Otherwise that client would
        // stay open, and since its callback is also this object, its events would reach the new
        // listener.
        close();
        this.listener = listener;

        BluetoothDevice device = getRemoteDevice(context, reader.address());

        if (Build.VERSION.SDK_INT >= 23) {
            // autoConnect is false, so this is a direct connection attempt; TRANSPORT_LE forces
            // the LE transport through the overload available from API 23.
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, this);
            // refreshGatt acts only below API 21, so on API 21 and 22 this call returns false
            // without doing anything.
            refreshGatt(gatt);
        }

        // Returns true whatever happens; the outcome of the connection arrives later through
        // onConnectionStateChange.
        return true;
    }

    @Override
    public String getReaderName() {
        return gatt != null ? reader.getName() : null;
    }

    @Override
    public boolean requestHighPriority(boolean lowLatency) {
        // Both requests need API 21. They are asynchronous, and the negotiated MTU, which may be
        // lower than 512, is reported through onMtuChanged to the listener.
        final boolean accepted = lowLatency && Build.VERSION.SDK_INT >= 21;
        if (accepted) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            gatt.requestMtu(512);
        }
        return accepted;
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt != null ? gatt.writeCharacteristic(characteristic) : false;
    }

    @Override
    public boolean discoverServices() {
        return gatt != null ? gatt.discoverServices() : false;
    }

    @Override
    public boolean close() {
        if (gatt != null) {
            try {
                gatt.close();
                // Cleared only after close returns normally; if close throws, the old client stays
                // in the field and the method returns false.
                gatt = null;
                return true;
            } catch (RuntimeException ignore) {
            }
        }
        return false;
    }

    @Override
    public boolean readRemoteRssi() {
        return gatt != null ? gatt.readRemoteRssi() : false;
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt != null ? gatt.writeDescriptor(descriptor) : false;
    }

    @Override
    public BluetoothGattService getService(UUID uuid) {
        // Dereferences the client without a null check, so this may be called only between connect
        // and close.
        return gatt.getService(uuid);
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        final boolean accepted = gatt != null;
        if (accepted) {
            // The stack's own return value is discarded, so the result reports only whether a
            // client was open.
            gatt.setCharacteristicNotification(characteristic, enable);
        }
        return accepted;
    }

    @Override
    public boolean disconnect() {
        if (gatt != null) {
            try {
                // Leaves the client in place, so close is still needed to release it and clear the
                // field.
                gatt.disconnect();
                return true;
            } catch (RuntimeException ignore) {
            }
        }
        return false;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        listener.onCharacteristicChanged(this, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read results, descriptor reads, RSSI reads and reliable-write completions are only
        // logged here and never reach the listener.
        log.warn("onCharacteristicRead, value: " + HexUtils.toHex(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicWrite(this, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        listener.onConnectionStateChange(this, status, newState);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        log.warn("onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        listener.onDescriptorWrite(this, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        listener.onMtuChanged(this, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        log.info("onReadRemoteRssi, reader: {}", gatt.getDevice().getAddress());
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        log.warn("onReliableWriteCompleted");
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        listener.onServicesDiscovered(this, status);
    }
}
