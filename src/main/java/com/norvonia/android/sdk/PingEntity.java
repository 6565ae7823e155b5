package com.norvonia.android.sdk;

/**
 * Counts the seconds the app has spent in the foreground since the session began. SessionManager
 * calls doTick every 2 seconds while the app is in the foreground.
 */
final class PingEntity {
    private static final int TICK_SECONDS = 2;

    private int foregroundSeconds = 0;

    void doTick() {
        foregroundSeconds += TICK_SECONDS;
    }

    boolean hasMatured(int thresholdSeconds) {
        return foregroundSeconds >= thresholdSeconds;
    }
}
