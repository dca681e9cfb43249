// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.internal.util.ApiException: an unchecked error with an InternalErrorCode.
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

public class ApiException extends RuntimeException {

    private final InternalErrorCode errorCode;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, String message) {
        this(errorCode, null, message);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }
}
