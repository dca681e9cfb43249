// Stand-in for the Seos card library's com.assaabloy.seos.access.apdu.ApduCommand: a command APDU parsed from its bytes (short and extended length).
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ApduCommand {

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        this.cla = (byte) cla;
        this.ins = (byte) ins;
        this.p1 = (byte) p1;
        this.p2 = (byte) p2;
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("A command APDU has at least four bytes");
        }
        int rest = apdu.length - 4;
        byte[] data = new byte[0];
        Integer le = null;
        if (rest == 1) {
            le = apdu[4] & 0xFF;
        } else if (rest > 1 && apdu[4] != 0) {
            int lc = apdu[4] & 0xFF;
            if (rest != 1 + lc && rest != 2 + lc) {
                throw new IllegalArgumentException("Lc does not match the APDU length");
            }
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
            if (rest == 2 + lc) {
                le = apdu[5 + lc] & 0xFF;
            }
        } else if (rest == 3) {
            le = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        } else if (rest > 3) {
            int lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            if (rest != 3 + lc && rest != 5 + lc) {
                throw new IllegalArgumentException("Extended Lc does not match the APDU length");
            }
            data = Arrays.copyOfRange(apdu, 7, 7 + lc);
            if (rest == 5 + lc) {
                le = ((apdu[7 + lc] & 0xFF) << 8) | (apdu[8 + lc] & 0xFF);
            }
        } else if (rest != 0) {
            throw new IllegalArgumentException("Malformed APDU");
        }
        return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], data, le);
    }

    /** SELECT by AID: CLA 00, INS A4, P1 04. */
    public boolean isSelectAid() {
        return cla == 0 && ins == (byte) 0xA4 && p1 == 0x04;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte[] getData() {
        return data.clone();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
