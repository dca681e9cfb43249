// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.internal.InternalErrorCode: the error codes the library uses.
package com.assaabloy.mobilekeys.api.internal;

public enum InternalErrorCode {
    INTERNAL_ERROR,
    DATA_STORAGE_ENCRYPTION_FAILED,
    DATA_STORAGE_DECRYPTION_FAILED,
    API_SESSION_CLOSED,
    SECURE_ELEMENT_ERROR,
    UNKNOWN_INVITATION_CODE,
    SERVER_COMMUNICATION_FAILED,
    SDK_BUSY,
    SERVER_BAD_REQUEST,
    SERVER_UNAUTHORIZED,
    SERVER_NOT_FOUND,
    SERVER_ERROR;

    /** The error code for a failed HTTP status. */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        switch (statusCode) {
            case 400:
                return SERVER_BAD_REQUEST;
            case 401:
            case 403:
                return SERVER_UNAUTHORIZED;
            case 404:
                return SERVER_NOT_FOUND;
            default:
                return statusCode >= 500 ? SERVER_ERROR : SERVER_COMMUNICATION_FAILED;
        }
    }
}
