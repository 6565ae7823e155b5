package com.norvonia.android.sdk;

import java.util.Date;

/**
 * Cleans property keys and values before they are queued. A changed value comes back with an
 * error code (520 key too long, 521 value too long); a value that cannot be sent throws
 * IllegalArgumentException.
 */
final class Validator {
    private static final int MAX_KEY_LENGTH = 120;
    private static final int MAX_VALUE_LENGTH = 512;

    static ValidationResult cleanObjectKey(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Key is null");
        }
        return trimmed(name.trim(), MAX_KEY_LENGTH, 520);
    }

    static ValidationResult cleanObjectValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return trimmed(value.trim(), MAX_VALUE_LENGTH, 521);
    }

    /** The text cut to max characters; a cut one comes with the error code given. */
    private static ValidationResult trimmed(String text, int max, int errorCode) {
        ValidationResult vr = new ValidationResult();
        if (text.length() > max) {
            text = text.substring(0, max);
            vr.setErrorCode(errorCode);
            vr.setErrorDesc(text + "... exceeds the limit of " + max + " characters. Trimmed");
        }
        vr.setObject(text);
        return vr;
    }

    /**
     * Numbers (Integer, Long, Float, Double) and Booleans pass unchanged, Strings and Characters
     * are cleaned as strings. A Date is accepted only for a profile and becomes "$D_" followed by
     * DOB_DATE_FORMAT. Anything else (arrays, maps, other objects) throws.
     */
    static ValidationResult cleanObjectValue(Object value, boolean forProfile) {
        if (value instanceof String || value instanceof Character) {
            return cleanObjectValue(value.toString());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Float
                || value instanceof Double || value instanceof Boolean) {
            ValidationResult vr = new ValidationResult();
            vr.setObject(value);
            return vr;
        }
        if (forProfile && value instanceof Date) {
            ValidationResult vr = new ValidationResult();
            vr.setObject("$D_" + Constants.DOB_DATE_FORMAT.format((Date) value));
            return vr;
        }
        throw new IllegalArgumentException("Not a primitive value: " + value);
    }

    /**
     * A phone number is a positive Integer or Long.
     */
    static void validatePhone(Object value) {
        if (!(value instanceof Integer || value instanceof Long)
                || ((Number) value).longValue() <= 0) {
            throw new IllegalArgumentException("Invalid phone number: " + value);
        }
    }
}
