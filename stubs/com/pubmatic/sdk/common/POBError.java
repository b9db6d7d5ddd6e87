// Stand-in for the PubMatic SDK's POBError, not the SDK: an error code with its message.
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;

public class POBError {
    /** The request was missing or could not be built. */
    public static final int INVALID_REQUEST = 1001;
    /** The request could not be sent or got no answer. */
    public static final int NETWORK_ERROR = 1002;
    /** The answer could not be read. */
    public static final int INVALID_RESPONSE = 1003;

    private final int errorCode;
    private final String errorMessage;

    public POBError(int errorCode, @NonNull String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    @NonNull
    @Override
    public String toString() {
        return "POBError{" + errorCode + ": " + errorMessage + "}";
    }
}
