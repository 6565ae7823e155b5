package com.norvonia.android.sdk.exceptions;

/**
 * A permission the SDK needs is not granted to the app.
 */
public class NorvoNiaPermissionsNotSatisfied extends Exception {
    public NorvoNiaPermissionsNotSatisfied(String message) {
        super(message);
    }
}
