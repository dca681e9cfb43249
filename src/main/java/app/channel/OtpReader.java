/*
 * Reads one-time-password data for a mobile key from a secure element. Both public methods follow
 * the same path: build session parameters that select the key's ADF by its OID with the privacy
 * keyset disabled at key 0, open a session through the provider, run one get-object command, check
 * the response and cast its data to the expected type. The session is closed in a finally block
 * whether the read succeeds or throws, and a response without data becomes a ProcessingException.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {

    private final SecureElementService provider;
    private final MobileKey mobileKey;

    public OtpReader(SecureElementService provider, MobileKey mobileKey) {
        this.provider = provider;
        this.mobileKey = mobileKey;
    }

    /**
     * Returns the key's OTP counter. The session stays null if openSession throws, so the finally
     * block checks for null before closing.
     */
    public long readOtpCounter() {
        Session session = null;
        try {
            SessionParameters.Builder parametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = provider.openSession(parametersBuilder.build());

            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            // The status check runs before the data is inspected, so a failing status word is
            // handled there and never reaches the cast below.
            ResponseChecker.checkResponse(result, "");

            if (result.hasResponseData()) {
                OtpCounter otpCounter = (OtpCounter) result.responseData();

                return otpCounter.counter();
            } else {
                // A successful status with no data is reported as a permission failure, and the
                // message carries the key's string form.
                throw new ProcessingException("Permission denied for generating OTP for key " + mobileKey);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Same flow as readOtpCounter, but it requests the OTP value object and returns its formatted
     * string.
     */
    public String readOtpValue() {

        Session session = null;
        try {
            SessionParameters.Builder parametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = provider.openSession(parametersBuilder.build());

            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            ResponseChecker.checkResponse(result, "");

            if (result.hasResponseData()) {
                OtpValue otpValue = (OtpValue) result.responseData();

                return otpValue.formatted();
            } else {
                throw new ProcessingException("Permission denied for generating OTP for key " + mobileKey);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
