package com.norvonia.android.sdk.exceptions;

/**
 * A required manifest meta-data entry (such as NORVONIA_ACCOUNT_ID or NORVONIA_TOKEN) is missing.
 */
public class NorvoNiaMetaDataNotFoundException extends Exception {
    public NorvoNiaMetaDataNotFoundException(String message) {
        super(message);
    }
}
