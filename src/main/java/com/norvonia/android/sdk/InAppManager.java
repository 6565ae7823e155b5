/*
 * Keeps per-target in-app show counts in memory and a queue of pending in-app JSON objects in the
 * "inApp" preference string, and picks at most one queued item to display per call.
 * processResponse appends the "inapp_notifs" array from a server response to the stored queue on
 * an AsyncTask, then calls showNotificationIfAvailable. That method scans the queue in order
 * against the "imc" total limit, each target's count and each item's "mdc" limit. The chosen item
 * is flattened into a Bundle, checked by validateNotifBundle and started as
 * InAppNotificationActivity by createAndShow, which raises its target's count; the queue is then
 * rewritten without the chosen and skipped items.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder for in-app show counts and for the queue of in-apps stored under "inApp" in
 * the "NorvoNia" preferences.
 */
public final class InAppManager {

    private InAppManager() {

    }

    // <WZRK_ID, ShowCount>
    private static final HashMap<Object, Integer> targetCounts = new HashMap<>(3);

    static void clearTargetCounts() {
        targetCounts.clear();
    }

    static HashMap<Object, Integer> getTargetCounts() {
        return targetCounts;
    }

    /**
     * Sums all stored values, including -1 markers, so counts {a: 2, b: -1} give a total of 1 when
     * compared against "imc".
     */
    static int getTotalShown() {
        Iterator<Integer> iter = targetCounts.values().iterator();
        int total = 0;
        while (iter.hasNext()) {
            total += iter.next();
        }
        return total;
    }

    /**
     * Returns 0 for a target never counted, and -1 for one passed to doNotShowTarget.
     */
    static int getCountsForTarget(String target) {
        Integer showCount = targetCounts.get(target);

        if (showCount == null) {
            return 0;
        }

        return showCount;
    }

    /**
     * Starts absent targets at 0 before adding one, so the first call stores 1; a -1 marker from
     * doNotShowTarget becomes 0.
     */
    static void incrementCountForTarget(Object target) {
        Integer currentCount = targetCounts.get(target);

        if (currentCount == null) {
            currentCount = 0;
        }

        currentCount++;

        targetCounts.put(target, currentCount);
    }

    static void doNotShowTarget(Object target) {
        targetCounts.put(target, -1);
    }

    /**
     * Does nothing but log when the app is not in the foreground or the bundle fails
     * validateNotifBundle; the target's count is raised before startActivity, so a start that
     * throws still counts as shown.
     */
    private static void createAndShow(final Context applicationContext, final Bundle notif) {
        if (!NorvoNiaAPI.isAppForeground()) {
            Logger.error("Cannot show in-app notification. App isn't in foreground. "
                    + "Please check your integration if your app is actually in foreground.");
        } else {
            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                Log.d("NorvoNia", "Will show new notification shortly: " + notif.toString());
            }

            if (!validateNotifBundle(notif)) {
                if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                    Log.d("NorvoNia", "Notification was not formatted correctly. Discarding");
                }
            } else {
                // Counted under the same String key that showNotificationIfAvailable looks up.
                Object target = notif.containsKey("wzrk_id") ? String.valueOf(notif.get("wzrk_id")) : "test_notification";
                InAppManager.incrementCountForTarget(target);

                Intent i = new Intent(applicationContext, InAppNotificationActivity.class);
                i.putExtras(notif);

                try {
                    // A missing current activity is turned into an exception so it reaches the
                    // same catch as a failed startActivity; both are only logged.
                    if (NorvoNiaAPI.currentActivity == null) {
                        throw new IllegalStateException("Current activity reference not found");
                    }

                    NorvoNiaAPI.currentActivity.startActivity(i);
                } catch (Throwable t) {
                    if (NorvoNiaAPI.getDebugLevel() > 1) {
                        Log.e("NorvoNia",
                                "InAppManager: Please verify the integration of your app. "
                                        + "It is not setup to support in-app notifications yet.", t);
                    }
                }
            }
        }
    }

    /**
     * Work runs on an AsyncTask so the preference read and write stay off the caller's thread;
     * every Throwable is caught inside, so nothing reaches the caller.
     */
    static void processResponse(final JSONObject response, final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                        Log.d("NorvoNia", "InAppManager: Processing response");
                    }

                    if (!response.has("inapp_notifs")) {
                        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                            Log.d("NorvoNia",
                                    "InAppManager: Response JSON object doesn't contain the inapp key, bailing");
                        }
                    } else {
                        // Only an Integer "imc" is stored; a missing or non-integer value keeps
                        // the previous one, which showNotificationIfAvailable reads with a default
                        // of 1.
                        if (response.has("imc") && response.get("imc") instanceof Integer) {
                            StorageHelper.putInt(context, "imc", response.getInt("imc"));
                        }

                        JSONArray inappNotifs;
                        try {
                            inappNotifs = response.getJSONArray("inapp_notifs");
                        } catch (JSONException e) {
                            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                                Log.d("NorvoNia",
                                        "InAppManager: In-app key didn't contain a valid JSON array");
                            }
                            return null;
                        }

                        SharedPreferences prefs = context
                                .getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        try {
                            // New items are appended after the stored queue, so older in-apps are
                            // considered first; array entries that are not objects are logged and
                            // skipped one by one.
                            JSONArray inappsFromPrefs = new JSONArray(
                                    prefs.getString("inApp",
                                            "[]"));

                            if (inappNotifs != null && inappNotifs.length() > 0) {
                                for (int i = 0; i < inappNotifs.length(); i++) {
                                    try {
                                        inappsFromPrefs.put(inappNotifs.getJSONObject(i));
                                    } catch (JSONException e) {
                                        if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                                            Log.d("NorvoNia",
                                                    "InAppManager: Malformed inapp notification");
                                        }
                                    }
                                }
                            }

                            editor.putString("inApp", inappsFromPrefs.toString());
                            StorageHelper.persist(editor);
                        } catch (Throwable e) {
                            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                                Log.d("NorvoNia", "InAppManager: Failed to parse the in-app notifications properly");
                                Log.d("NorvoNia", "InAppManager: Reason: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        // Runs even when merging the queue failed, so an already stored queue can
                        // still be shown.
                        showNotificationIfAvailable(context);
                    }
                } catch (Throwable t) {
                    Logger.error("InAppManager: Failed to parse response", t);
                }

                return null;
            }
        }.execute();
    }

    /**
     * Shows at most one in-app per call and rewrites the stored queue; a missing "w" object or a
     * non-object entry throws inside the scan, before createAndShow and the rewrite, so the queue
     * is left unchanged and the error is only logged.
     */
    public static void showNotificationIfAvailable(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
        try {
            JSONArray inapps = new JSONArray(
                    prefs.getString("inApp", "[]"));

            if (inapps.length() >= 1) {
                // Parse all the in-apps, skip over the ones that exceed either global show count, their target's show count or their individual max display count
                // Additionally, save the indices of the in-apps that can be ignored.
                ArrayList<Integer> indicesToIgnore = new ArrayList<>();

                int qualifiedIndex = -1;
                int i;
                for (i = 0; i < inapps.length(); i++) {
                    JSONObject inapp = inapps.getJSONObject(i);
                    JSONObject w = inapp.getJSONObject("w");
                    String target = "test_notification";
                    if (inapp.has("wzrk_id")) {
                        target = inapp.getString("wzrk_id");
                    }

                    int mdc;
                    // Default max display count is no max at all, so Integer.MAX_VALUE
                    if (w.has("mdc") && w.get("mdc") instanceof Integer) {
                        mdc = w.getInt("mdc");
                    } else {
                        mdc = Integer.MAX_VALUE;
                    }

                    // An "mdc" of -1 qualifies the item at once, skipping the target and "imc"
                    // checks.
                    if (mdc == -1) {
                        qualifiedIndex = i;
                        break;
                    }

                    // Read on each pass; with no stored "imc" the default of 1 allows one show in
                    // total. Example: total shown 0, target count 0, no "mdc": 0 != -1, 0 < 1 and
                    // 0 < Integer.MAX_VALUE, so this item qualifies; once total shown is 1, every
                    // item without an "mdc" of -1 fails and is marked for removal.
                    int imc = StorageHelper.getInt(context, "imc", 1);

                    int targetShownCount = InAppManager.getCountsForTarget(target);
                    if (targetShownCount != -1
                            && InAppManager.getTotalShown() < imc
                            && targetShownCount < mdc) {
                        qualifiedIndex = i;
                        break;
                    }

                    // Items scanned before the chosen one that fail the check are dropped from the
                    // queue; items after the chosen one are never checked and stay.
                    indicesToIgnore.add(i);
                }

                // createAndShow runs before the queue is rewritten and raises the count that the
                // next call's check reads.
                if (qualifiedIndex != -1) {
                    InAppManager.createAndShow(context,
                            InAppManager.getBundleFromJsonObject(inapps.getJSONObject(qualifiedIndex)));
                }

                // Example: five items where 0 and 1 fail and 2 qualifies leave items 3 and 4
                // stored; if none qualifies, all five are dropped.
                JSONArray inappsUpdated = new JSONArray();
                for (i = 0; i < inapps.length(); i++) {
                    if (!indicesToIgnore.contains(i) && qualifiedIndex != i) {
                        inappsUpdated.put(inapps.get(i));
                    }
                }

                SharedPreferences.Editor editor = prefs.edit()
                        .putString("inApp", inappsUpdated.toString());

                StorageHelper.persist(editor);
            }
        } catch (Throwable t) {
            if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                Log.e("NorvoNia", "InAppManager: Couldn't parse JSON array string from prefs", t);
            }
        }
    }

    /**
     * A simple validator to reduce the chance of (most) malformed notifications
     * from occurring
     */
    private static boolean validateNotifBundle(Bundle notif) {
        // Requires an Integer "xdp" or "xp" and an Integer "ydp" or "yp", Boolean "dk" and "sc",
        // String "html" and "pos", and a "pos" whose first character is b, t, l, r or c; these
        // keys can come from the nested "w" object because getBundleFromJsonObject flattens it.
        return (isKeyValid(notif, "xdp", Integer.class) || isKeyValid(notif, "xp", Integer.class))
                && (isKeyValid(notif, "ydp", Integer.class) || isKeyValid(notif, "yp", Integer.class))
                && isKeyValid(notif, "dk", Boolean.class)
                && isKeyValid(notif, "sc", Boolean.class)
                && isKeyValid(notif, "html", String.class)
                && isKeyValid(notif, "pos", String.class)
                && (notif.getString("pos").charAt(0) == 'b'
                || (notif.getString("pos").charAt(0) == 't')
                || (notif.getString("pos").charAt(0) == 'l')
                || (notif.getString("pos").charAt(0) == 'r')
                || (notif.getString("pos").charAt(0) == 'c'));
    }

    /**
     * Matches the exact class, so a value stored as Long or Double fails an Integer check even
     * when its number fits.
     */
    private static boolean isKeyValid(final Bundle b, final String key, final Class<?> type) {
        return b.containsKey(key) && b.get(key).getClass().equals(type);
    }

    /**
     * Copies scalar values under their own keys and merges each nested object's keys into the same
     * top-level Bundle, so a nested key and a top-level key with the same name overwrite each
     * other depending on key order; arrays and other values are dropped.
     */
    private static Bundle getBundleFromJsonObject(final JSONObject notif) {
        Bundle b = new Bundle();
        Iterator<String> iter = notif.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = notif.get(key);
                if (value instanceof String) {
                    b.putString(key, (String) value);
                } else if (value instanceof Character) {
                    b.putChar(key, (Character) value);
                } else if (value instanceof Integer) {
                    b.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    b.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    b.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    b.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    b.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                    b.putAll(getBundleFromJsonObject((JSONObject) value));
                }
            } catch (JSONException e) {
                if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
                    Log.d("NorvoNia", "InAppManager: Key had foreign object. Discarding");
                }
            }
        }

        return b;
    }
}
