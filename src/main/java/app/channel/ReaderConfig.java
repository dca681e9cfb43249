package app.channel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A reader's configuration as its manufacturer data gives it. After the two key bytes, the bytes
 * replace the base's values in order: four bytes, a flag byte (non-zero is true), then every
 * further byte is a member of the set. Values whose bytes are absent are kept from the base.
 */
public class ReaderConfig {

    private static final int KEY_LENGTH = 2;

    private final byte[] bytes;
    private final boolean flag;
    private final Set<Byte> values;

    public ReaderConfig(byte first, byte second, byte third, byte fourth, boolean flag, Set<Byte> values) {
        this.bytes = new byte[] {first, second, third, fourth};
        this.flag = flag;
        this.values = values;
    }

    public static ReaderConfig parse(byte[] data, ReaderConfig base) {
        final byte[] parsed = base.bytes.clone();
        int index = KEY_LENGTH;
        for (int i = 0; i < parsed.length && index < data.length; i++, index++) {
            parsed[i] = data[index];
        }
        final boolean flag = index < data.length ? data[index++] != 0 : base.flag;
        Set<Byte> values = base.values;
        if (index < data.length) {
            values = new HashSet<>();
            for (; index < data.length; index++) {
                values.add(data[index]);
            }
        }
        return new ReaderConfig(parsed[0], parsed[1], parsed[2], parsed[3], flag, values);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReaderConfig)) {
            return false;
        }
        final ReaderConfig other = (ReaderConfig) o;
        return Arrays.equals(bytes, other.bytes) && flag == other.flag && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(bytes), flag, values);
    }
}
