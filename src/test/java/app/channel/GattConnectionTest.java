/*
 * Drives GattConnection against Robolectric's Bluetooth shadows for one fixed reader address. The
 * shadow GATT simulates the connection and serves a discoverable service, and the listener turns
 * every callback into a string in events so their order can be asserted. One test covers connect,
 * discovery, a write, reconnect and close. The other shows that before connect every operation
 * returns false and no GATT client is created.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattConnectionTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends a short string. Only the state, discovered and written entries are
     * expected here; mtu, descriptor and changed must never appear.
     */
    private final GattOperations.GattListener listener = new GattOperations.GattListener() {
        public void onServicesDiscovered(GattOperations operations, int status) {
            events.add("discovered " + status);
        }

        public void onDescriptorWrite(GattOperations operations, BluetoothGattDescriptor descriptor, int status) {
            events.add("descriptor " + status);
        }

        public void onCharacteristicChanged(GattOperations operations, BluetoothGattCharacteristic characteristic) {
            events.add("changed");
        }

        public void onCharacteristicWrite(GattOperations operations, BluetoothGattCharacteristic c, int status) {
            events.add("written " + status);
        }

        public void onConnectionStateChange(GattOperations operations, int status, int newState) {
            events.add("state " + newState);
        }

        public void onMtuChanged(GattOperations operations, int mtu, int status) {
            events.add("mtu " + mtu);
        }
    };

    /**
     * Lists every BluetoothGatt the shadow device has opened for ADDRESS, in creation order, so
     * the count tells how many clients connect created.
     */
    private List<BluetoothGatt> gatts() {
        final BluetoothDevice device =
                context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(ADDRESS);
        return shadowOf(device).getBluetoothGatts();
    }

    @Test
    public void connectsDiscoversServicesAndWritesACharacteristic() {
        final GattConnection connection = new GattConnection(context, new Reader(ADDRESS, "Front door"));
        assertTrue(connection.connect(listener));
        final BluetoothGatt gatt = gatts().get(0);
        // The shadow reports the link as connected, which produces the "state STATE_CONNECTED"
        // event.
        shadowOf(gatt).notifyConnection(ADDRESS);

        final BluetoothGattService service =
                new BluetoothGattService(AdvertisementParser.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        // The service must be registered on the shadow before discoverServices so that getService
        // can find it afterwards.
        shadowOf(gatt).addDiscoverableService(service);

        assertTrue(connection.discoverServices());
        final BluetoothGattCharacteristic found =
                connection.getService(AdvertisementParser.SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
        found.setValue(new byte[] {0x00, (byte) 0xa4, 0x04, 0x00});
        assertTrue(connection.writeCharacteristic(found));

        assertArrayEquals(new byte[] {0x00, (byte) 0xa4, 0x04, 0x00}, shadowOf(gatt).getLatestWrittenBytes());
        // The order is connection state, then discovery with status 0, then the write with status
        // 0.
        assertEquals(List.of("state " + BluetoothGatt.STATE_CONNECTED, "discovered 0", "written 0"), events);
        assertEquals("Front door", connection.getReaderName());

        // a second connect releases the first client before opening a new one
        assertTrue(connection.connect(listener));
        // Reconnecting closes the first client and opens a second one.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(2, gatts().size());
        assertTrue(connection.close());
        // close acts on the newer client only.
        assertTrue(shadowOf(gatts().get(1)).isClosed());
    }

    @Test
    public void withoutAGattNothingIsSent() {
        final GattConnection connection = new GattConnection(context, new Reader(ADDRESS, "Front door"));
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);

        // The name is null before connect, even though the Reader was built with one.
        assertNull(connection.getReaderName());
        assertFalse(connection.discoverServices());
        assertFalse(connection.writeCharacteristic(characteristic));
        assertFalse(connection.writeDescriptor(new BluetoothGattDescriptor(CHARACTERISTIC_UUID, 0)));
        assertFalse(connection.setCharacteristicNotification(characteristic, true));
        assertFalse(connection.readRemoteRssi());
        assertFalse(connection.disconnect());
        assertFalse(connection.close());
        // assertSame with 0 passes because autoboxed Integers in the small cached range are the
        // same instance.
        assertSame(0, gatts().size());
    }
}
