package app.channel;

import java.nio.ByteBuffer;

/**
 * Reads BLE advertisement data structures one by one: a length byte (counting the type byte and
 * the value), a type byte, then the value.
 */
public class TlvReader {

    private final ByteBuffer buffer;

    public TlvReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * @return the next element, or null at the end of the data or at a zero length (padding).
     * @throws java.nio.BufferUnderflowException when an element is cut short.
     */
    public TlvElement readObject() {
        if (!buffer.hasRemaining()) {
            return null;
        }
        final int length = buffer.get() & 0xff;
        if (length == 0) {
            return null;
        }
        final byte type = buffer.get();
        final byte[] value = new byte[length - 1];
        buffer.get(value);
        return new TlvElement(type, value);
    }
}
