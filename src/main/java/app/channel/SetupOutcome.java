/*
 * Records how a task ended: the callback alone for success, or the callback with an ApiException.
 * notifyCallback reports completion when there is no error, and otherwise turns the internal code
 * into a public MobileKeysException code.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * A task's end: success, or the ApiException it failed with, for its callback.
 */
public class SetupOutcome implements SetupResult {

    private final MobileKeysCallback callback;
    private final ApiException error;

    public SetupOutcome(MobileKeysCallback callback) {
        this(callback, null);
    }

    public SetupOutcome(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void notifyCallback() {
        if (error == null) {
            callback.handleMobileKeysTransactionCompleted();
        } else {
            // Only UNKNOWN_INVITATION_CODE becomes INVALID_INVITATION_CODE; every other internal
            // code becomes INTERNAL_ERROR.
            MobileKeysException.ErrorCode code = error.getErrorCode() == InternalErrorCode.UNKNOWN_INVITATION_CODE
                    ? MobileKeysException.ErrorCode.INVALID_INVITATION_CODE
                    : MobileKeysException.ErrorCode.INTERNAL_ERROR;
            // The ApiException is kept as the cause, and its message is reused.
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(code, error.getMessage(), error));
        }
    }
}
