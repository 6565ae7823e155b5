package com.norvonia.android.sdk;

/**
 * The type a stored profile value is read back as.
 */
enum DataType {
    Integer, Long, String
}
