// Stand-in for the backend SDK's error type.
package com.ce.sdk.exception;

import android.content.Context;

public class IncentivioException extends Exception {

    private final String errorMessage;
    private final String errorDescription;

    /**
     * errorMessage is the error code (e.g. "STORE_NOT_FOUND"), errorDescription the text for the user.
     */
    public IncentivioException(String errorMessage, String errorDescription) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.errorDescription = errorDescription;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorDescription(Context context) {
        return errorDescription;
    }
}
