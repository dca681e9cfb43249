// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// MobileKeysException, a failed MobileKeys call with its error code and message.
package com.assaabloy.mobilekeys.api;

public class MobileKeysException extends Exception {

    public enum ErrorCode {
        /** The endpoint has not been set up with an invitation code yet. */
        ENDPOINT_NOT_SETUP,
        /** Endpoint setup was given no invitation code. */
        INVALID_INVITATION_CODE,
        /** The library failed inside (secure element, server or storage); the cause tells which. */
        INTERNAL_ERROR
    }

    private final ErrorCode errorCode;

    public MobileKeysException(ErrorCode errorCode, String causeMessage) {
        super(causeMessage);
        this.errorCode = errorCode;
    }

    public MobileKeysException(ErrorCode errorCode, String causeMessage, Throwable cause) {
        super(causeMessage, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getCauseMessage() {
        return getMessage();
    }
}
