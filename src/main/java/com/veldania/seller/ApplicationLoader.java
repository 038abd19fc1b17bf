package com.veldania.seller;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.veldania.utils.SCLog;
import com.veldania.utils.SellerPref;

import java.util.HashMap;

/**
 * The app's Application: keeps the application context for classes that have none, and holds the
 * Google Analytics trackers.
 */
public class ApplicationLoader extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    /**
     * Null until onCreate runs; static methods used before then, for example from a
     * ContentProvider, meet a null context.
     */
    private static Context applicationContext;

    /**
     * The trackers the app uses; one is created per name.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * Synchronized because HashMap is not thread-safe; each name maps to one tracker, created on
     * first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Removes every notification the app has posted.
     */
    public static void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * @return the versionName from the manifest, or "" when it cannot be read
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SCLog.error("" + e.getMessage());
        }
        return versionName;
    }

    /**
     * Clears everything the merchant's login stored (logout): the SellerPref file.
     */
    public static void clearConfig() {
        // commit writes synchronously, so the login data is gone before the caller continues, for
        // example when leaving on logout.
        getPreferences().edit().clear().commit();
    }

    public static String getToken() {
        // Null before login and after clearConfig; the same holds for getTokenType.
        return getPreferences().getString("token", null);
    }

    public static String getTokenType() {
        return getPreferences().getString("token_type", null);
    }

    private static SharedPreferences getPreferences() {
        return SellerPref.getInstance(applicationContext).getAppPreferences();
    }
}
