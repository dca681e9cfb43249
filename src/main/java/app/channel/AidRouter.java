package app.channel;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Which AIDs a reader may select over HCE, and the answer to selecting one.
 */
public final class AidRouter {

    private AidRouter() {
    }

    /** An AID that starts with the Seos applet AID. */
    public static boolean isSeosAid(byte[] aid) {
        byte[] seosAid = SeosConstants.getSeosAppletAid();
        return aid != null && aid.length >= seosAid.length
                && Arrays.equals(Arrays.copyOf(aid, seosAid.length), seosAid);
    }

    /** FCI template naming the selected AID (6F { 84 AID }), then 9000. */
    public static ApduResult selectResponse(byte[] aid) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x6F);
        out.write(aid.length + 2);
        out.write(0x84);
        out.write(aid.length);
        out.write(aid, 0, aid.length);
        byte[] status = StatusWord.NO_ERROR.toBytes();
        out.write(status, 0, status.length);
        return new ApduResult(out.toByteArray());
    }
}
