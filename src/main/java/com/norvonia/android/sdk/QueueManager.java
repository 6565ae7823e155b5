/*
 * Keeps a persistent queue of outgoing events as a JSON array string under the "events" key of the
 * "NorvoNia" shared preferences. addToQueue stamps each event with account ID, token, session,
 * device ID, activity count, type and epoch seconds, then appends it and schedules a send through
 * NorvoNiaAPI's handler. The sender drains the queue with getAndRemoveAll and can put unsent
 * events back with restoreQueue. All three queue methods synchronize on the same static lock, so
 * their read-modify-write steps on the array do not interleave.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every read and write of the "events" array in the "NorvoNia" preferences happens under lock.
 */
final class QueueManager {
    private static final Boolean lock = Boolean.valueOf(true);
    /**
     * Created on the first send setup and reused afterwards, so removeCallbacks can cancel an
     * earlier pending post of the same Runnable.
     */
    private static Runnable commsRunnable = null;

    static JSONArray getAndRemoveAll(Context context) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
            JSONArray array;
            try {
                // A missing key defaults to "[]", so an empty queue yields an empty array.
                // Unparsable stored text also yields an empty array, and in that case the stored
                // string is left in place.
                array = new JSONArray(prefs.getString("events", "[]"));
                SharedPreferences.Editor editor = prefs.edit().remove("events");
                StorageHelper.persist(editor);
            } catch (JSONException e) {
                array = new JSONArray();
            }
            return array;
        }
    }

    /*
     * Puts the given events back into the queue, ahead of any queued since
     */
    static void restoreQueue(Context context, JSONArray all) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
            try {
                JSONArray existingQueue = new JSONArray(prefs.getString("events", "[]"));
                int len = existingQueue.length();
                for (int i = 0; i < len; i++) {
                    // Queued entries are appended after the restored ones, and the passed array
                    // itself is modified. For restored [a,b] and queued [c], the stored result is
                    // [a,b,c].
                    all.put(existingQueue.get(i));
                }
                SharedPreferences.Editor editor = prefs.edit().putString("events", all.toString());
                StorageHelper.persist(editor);
            } catch (JSONException e) {
            }
        }
    }

    static void addToQueue(Context context, JSONObject event, int eventType) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
            try {
                String deviceId = prefs.getString("deviceId", null);
                String accountId;
                String token;
                try {
                    // Without both an account ID and a token, the event is dropped rather than
                    // queued for later.
                    accountId = ManifestMetaData.getMetaData(context, "NORVONIA_ACCOUNT_ID");
                    token = ManifestMetaData.getMetaData(context, "NORVONIA_TOKEN");
                } catch (NorvoNiaMetaDataNotFoundException e) {
                    if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                        Log.e("NorvoNia", "Account ID/token not found, will not add to queue");
                    }
                    return;
                }

                int activityCount = NorvoNiaAPI.activityCount;
                String type;

                // Maps the event type code to the "type" field: 1 page, 2 ping, 3 profile, 5 data,
                // and any other code (4 included) event.
                if (eventType == 1) {
                    type = "page";
                } else if (eventType == 2) {
                    type = "ping";
                } else if (eventType == 3) {
                    type = "profile";
                } else if (eventType == 5) {
                    type = "data";
                } else {
                    type = "event";
                }

                event.put("id", accountId);
                int session = SessionManager.getCurrentSession();
                // A current session of zero means none exists yet, so one is created before the
                // event is stamped.
                if (session == 0) {
                    session = SessionManager.createSession(context);
                }
                event.put("s", session);
                if (deviceId != null && !deviceId.equals("")) {
                    event.put("g", deviceId);
                }
                event.put("pg", activityCount);
                event.put("tk", token);
                event.put("type", type);
                event.put("ep", System.currentTimeMillis() / 1000L);

                // The pending validation result is attached to this one event and then cleared, so
                // each recorded error is reported once.
                if (NorvoNiaAPI.pendingValidationResult != null) {
                    event.put("wzrk_error", getErrorObject(NorvoNiaAPI.pendingValidationResult));
                    NorvoNiaAPI.pendingValidationResult = null;
                }

                JSONArray queuedEvents = new JSONArray(prefs.getString("events", "[]"));
                int len = queuedEvents.length();
                // Once more than 50 events are stored, the oldest 10 are dropped before the new
                // event is appended. With 51 queued, entries 10 to 50 (41 events) are kept plus
                // the new one, giving 42.
                if (len > 50) {
                    JSONArray trimmedQueuedEvents = new JSONArray();
                    for (int i = 10; i < len; i++) {
                        trimmedQueuedEvents.put(queuedEvents.get(i));
                    }
                    trimmedQueuedEvents.put(event);
                    queuedEvents = trimmedQueuedEvents;
                } else {
                    queuedEvents.put(event);
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("events", queuedEvents.toString());
                StorageHelper.persist(editor);
                if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                    Log.d("NorvoNia", "New event queued: " + event.toString());
                }
                setupSend(context);
            } catch (JSONException e) {
                Log.e("NorvoNia", "FATAL: Queuing events failed with a JSONException!");
            }
        }
    }

    /**
     * Each call cancels any pending post and posts again, so a burst of queued events leads to a
     * single send about one second after the last of them.
     */
    private static void setupSend(final Context context) {
        if (commsRunnable == null) {
            commsRunnable = new Runnable() {
                @Override
                public void run() {
                    new CommsManager().sendQueue(context);
                }
            };
        }

        // post runnable after one second
        NorvoNiaAPI.getGenericHandler().removeCallbacks(commsRunnable);
        NorvoNiaAPI.getGenericHandler().postDelayed(commsRunnable, 1000);
        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
            Log.d("NorvoNia", "Posted delayed runnable to send queue");
        }
    }

    /**
     * Builds the wzrk_error payload, with the error code under "c" and the description under "d".
     */
    private static JSONObject getErrorObject(ValidationResult vr) {
        JSONObject error = new JSONObject();
        try {
            error.put("c", vr.getErrorCode());
            error.put("d", vr.getErrorDesc());
        } catch (JSONException e) {
        }
        return error;
    }
}
