package com.norvonia.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.util.UUID;

/**
 * The SDK's entry point: one instance per process, made from the application context (made anew,
 * with a new session, if asked from another Application, as when the app is started again in one VM).
 * <p>
 * The foreground state and the current activity are kept for every activity of the app through
 * the Application's activity lifecycle callbacks; activityResumed and activityPaused do the same
 * for an activity that reports itself, and a second report of the same state is ignored.
 */
public final class NorvoNiaAPI {
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    };

    private static NorvoNiaAPI instance = null;
    private static Handler genericHandler = null;
    private static int debugLevel = 0;
    private static boolean appForeground = false;

    /**
     * The resumed activity, or null while none is resumed. In-app messages start from it.
     */
    static Activity currentActivity = null;
    /**
     * Activity resumes in this process, sent with each event as "pg".
     */
    static int activityCount = 0;
    /**
     * When set, used instead of the NORVONIA_ACCOUNT_ID / NORVONIA_TOKEN meta-data.
     */
    public static String localAccountID = null;
    public static String localToken = null;
    /**
     * The last cleaning problem, sent with the next queued event.
     */
    static ValidationResult pendingValidationResult = null;

    public final ProfileHandler profile;
    public final EventHandler event;
    private final Context context;

    private NorvoNiaAPI(Context context) {
        this.context = context;
        profile = new ProfileHandler(context);
        event = new EventHandler(context);
        // Every event carries this install's device id as "g".
        if (StorageHelper.getString(context, "deviceId", null) == null) {
            StorageHelper.putString(context, "deviceId", UUID.randomUUID().toString());
        }
    }

    /**
     * @throws NorvoNiaMetaDataNotFoundException when NORVONIA_ACCOUNT_ID or NORVONIA_TOKEN is not set
     * @throws NorvoNiaPermissionsNotSatisfied when INTERNET or ACCESS_NETWORK_STATE is not granted
     */
    public static synchronized NorvoNiaAPI getInstance(Context context)
            throws NorvoNiaMetaDataNotFoundException, NorvoNiaPermissionsNotSatisfied {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            ManifestMetaData.getMetaData(appContext, "NORVONIA_ACCOUNT_ID");
            ManifestMetaData.getMetaData(appContext, "NORVONIA_TOKEN");
            PackageManager pm = appContext.getPackageManager();
            for (String permission : REQUIRED_PERMISSIONS) {
                if (pm.checkPermission(permission, appContext.getPackageName())
                        != PackageManager.PERMISSION_GRANTED) {
                    throw new NorvoNiaPermissionsNotSatisfied("Permission required: " + permission);
                }
            }
            if (instance != null) {
                SessionManager.destroySession();
            }
            instance = new NorvoNiaAPI(appContext);
            if (appContext instanceof Application) {
                ((Application) appContext).registerActivityLifecycleCallbacks(
                        new LifecycleCallbacks());
            }
        }
        return instance;
    }

    public void activityResumed(Activity activity) {
        onResumed(activity);
    }

    public void activityPaused(Activity activity) {
        onPaused(activity);
    }

    private static synchronized void onResumed(Activity activity) {
        if (appForeground && currentActivity == activity) {
            return;
        }
        currentActivity = activity;
        appForeground = true;
        activityCount++;
    }

    private static synchronized void onPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
            appForeground = false;
        }
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static synchronized boolean isAppForeground() {
        return appForeground;
    }

    /**
     * A handler on the SDK's own background thread: the queue is sent and the ping timer ticks
     * there.
     */
    static synchronized Handler getGenericHandler() {
        if (genericHandler == null) {
            HandlerThread thread = new HandlerThread("NorvoNia");
            thread.start();
            genericHandler = new Handler(thread.getLooper());
        }
        return genericHandler;
    }

    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            onResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onPaused(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
