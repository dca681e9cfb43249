package app.channel;

/**
 * One advertisement data structure: its AD type and its value.
 */
public class TlvElement {

    private final byte type;
    private final byte[] value;

    public TlvElement(byte type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
