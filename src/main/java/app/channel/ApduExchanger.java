package app.channel;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a server script on a reader session.
 */
public final class ApduExchanger {

    private ApduExchanger() {
    }

    /**
     * Sends the APDUs in order, fetching waiting response data after a 61xx; stops at the first
     * refused APDU, whose status word becomes the result's failure word.
     */
    public static ApduSequenceResult processSnmp(ReaderSession session, ApduList apduList) {
        List<ApduResult> results = new ArrayList<>();
        for (ApduCommand apdu : apduList.getApdus()) {
            ApduResult result = session.process(apdu);
            results.add(result);
            while (result.isMoreDataStatus()) {
                result = session.process(SeosApduFactory.getResponseCommand(result.status()));
                results.add(result);
            }
            if (!result.isValidStatus()) {
                return new ApduSequenceResult(results, result.status());
            }
        }
        return new ApduSequenceResult(results, StatusWord.NO_ERROR);
    }
}
