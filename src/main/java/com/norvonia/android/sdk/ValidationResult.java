package com.norvonia.android.sdk;

/**
 * The cleaned value and, when cleaning changed or refused it, an error code (0 = ok) and a
 * description. A result with an error is sent with the next queued event as "wzrk_error".
 */
final class ValidationResult {
    private Object object;
    private int errorCode = 0;
    private String errorDesc;

    ValidationResult() {
    }

    ValidationResult(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    Object getObject() {
        return object;
    }

    void setObject(Object object) {
        this.object = object;
    }

    int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    String getErrorDesc() {
        return errorDesc;
    }

    void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
