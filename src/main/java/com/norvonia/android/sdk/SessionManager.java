/*
 * Tracks a process-wide session ID and, when a session is created, runs a self-rescheduling check
 * on the shared generic handler every 2000 ms that queues ping events. All state is static and
 * shared across calls. createSession resets the ping state, and the single runnable reads whatever
 * entity is current on each run. Pings are queued at elapsed thresholds of 30, 60, 90 and 120
 * seconds, after which the entity is dropped and the runnable stops reposting itself.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

final class SessionManager {

    private static PingEntity pingEntity = null;

    /**
     * Seconds already covered by fired pings, advanced in steps of 30; the next threshold is
     * always 30 beyond this value.
     */
    static int currentElapsedPingSeconds = 0;

    private static Runnable pingTickerRunnable = null;
    private static int currentSessionId = 0;

    public static void destroySession() {
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.d("NorvoNia", "Session destroyed; Session ID is now 0");
        }
        // Zero marks that no session is active, so getCurrentSession returns 0 afterwards.
        currentSessionId = 0;
    }

    public static int getCurrentSession() {
        return currentSessionId;
    }

    static int createSession(final Context context) {
        // The ID is the creation time in whole Unix seconds cast to int, so two sessions created
        // within the same second get the same ID.
        currentSessionId = (int) (System.currentTimeMillis() / 1000);
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.d("NorvoNia", "Session created with ID: " + currentSessionId);
        }
        resetPingTimer(context);
        InAppManager.clearTargetCounts();
        return currentSessionId;
    }

    private static void resetPingTimer(final Context context) {
        currentElapsedPingSeconds = 0;
        // Removing any pending post first keeps a new session from running two tick chains at
        // once.
        if (pingTickerRunnable != null) {
            NorvoNiaAPI.getGenericHandler().removeCallbacks(pingTickerRunnable);
        }
        pingEntity = new PingEntity();
        // The runnable is built only once and reads the static entity on every run, so later
        // resets reuse it with the fresh entity.
        if (pingTickerRunnable == null) {
            pingTickerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pingEntity == null) {
                        return;
                    }
                    // doTick is called only while the app is in the foreground.
                    if (NorvoNiaAPI.isAppForeground()) {
                        pingEntity.doTick();
                    }
                    // With elapsed at 0 the threshold is 30, and after that ping fires it becomes
                    // 60; the fourth ping brings elapsed to 120 and ends the chain.
                    int threshold = 30 + currentElapsedPingSeconds;
                    if (pingEntity.hasMatured(threshold)) {
                        currentElapsedPingSeconds = currentElapsedPingSeconds + 30;
                        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                            Log.d("NorvoNia", "Ping timer has matured. Firing ping event. Elapsed=" + currentElapsedPingSeconds);
                        }
                        QueueManager.addToQueue(context, new JSONObject(), 2);
                        // Stop pinging once the maximum elapsed time is reached
                        if (currentElapsedPingSeconds >= 120) {
                            pingEntity = null;
                            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                                Log.d("NorvoNia", "Ping timer has been destroyed. Elapsed=" + currentElapsedPingSeconds);
                            }
                        }
                    }
                    // The runnable reposts itself only while an entity remains, so nulling it
                    // above stops the loop.
                    if (pingEntity != null) {
                        NorvoNiaAPI.getGenericHandler().postDelayed(pingTickerRunnable, 2000);
                    }
                }
            };
        }
        // Starts the first tick 2000 ms after the reset.
        NorvoNiaAPI.getGenericHandler().postDelayed(pingTickerRunnable, 2000);
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.d("NorvoNia", "New ping entity associated with this session");
        }
    }
}
