/*
 * Writes to the Android log under the "NorvoNia" tag depending on NorvoNiaAPI.getDebugLevel():
 * both logFine methods only when the level equals one exact value, and log and both error methods
 * whenever the level is above zero.
 */
package com.norvonia.android.sdk;

import android.util.Log;

class Logger {
    static void logFine(String message) {
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.i("NorvoNia", message);
        }
    }

    static void logFine(String message, Throwable t) {
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.e("NorvoNia", message, t);
        }
    }

    static void log(String message) {
        if (NorvoNiaAPI.getDebugLevel() > 0) {
            Log.i("NorvoNia", message);
        }
    }

    static void error(String message, Throwable t) {
        if (NorvoNiaAPI.getDebugLevel() > 0) {
            Log.e("NorvoNia", message, t);
        }
    }

    static void error(String message) {
        if (NorvoNiaAPI.getDebugLevel() > 0) {
            Log.e("NorvoNia", message);
        }
    }
}
