/*
 * Sends screen and event hits to Google Analytics through the application's app tracker. Every hit
 * is preceded by two screen hits carrying custom dimension 1 (the stored mid value) and custom
 * dimension 2 (the day tracking first ran, as yyyyMMdd, saved once under startDate). One instance
 * is kept in a static field and reused for the life of the process.
 */
package com.veldania.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.veldania.seller.ApplicationLoader;
import com.veldania.utils.SellerPref;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GAanalytics {
    Context context;
    private Tracker t;

    private static GAanalytics gaAanalytics;

    public GAanalytics(Context ctx) {
        // Only the application context is kept, and it must be an ApplicationLoader or the cast
        // fails.
        context = ctx.getApplicationContext();
        t = ((ApplicationLoader) context).getTracker(ApplicationLoader.TrackerName.APP_TRACKER);
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

    }

    public static GAanalytics getInsatance(Context ctx) {
        // Not synchronized; the first caller's context builds the instance, and later contexts are
        // ignored.
        if (gaAanalytics == null) {
            gaAanalytics = new GAanalytics(ctx);
        }
        return gaAanalytics;
    }

    public void trackPageView(String name, String lat, String report_type) {
        setCustomDimensions();
        t.setScreenName(name);
        // The merchant id goes both into the user id field and into a plain merchantId field, and
        // it stays set on the tracker for later hits.
        t.set("&uid", SellerPref.getInstance(context).getMerchantId());
        t.set("merchantId", SellerPref.getInstance(context).getMerchantId());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label,String lat,String report_type) {
        setCustomDimensions();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        // Clears the screen name after the event, so later hits carry none until trackPageView
        // sets one.
        t.setScreenName(null);

    }

    private void setCustomDimensions() {

        String dimensionValue = SellerPref.getInstance(context).getString("startDate", null);

        if (dimensionValue == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            dimensionValue = sdf.format(new Date());
            SharedPreferences.Editor editor = SellerPref.getInstance(context).getAppPreferences().edit();
            editor.putString("startDate", dimensionValue);
            editor.putString("mid", SellerPref.getInstance(context).getString("mid", null));
            editor.commit();
        }
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(2, dimensionValue)
                .build());
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, SellerPref.getInstance(context).getString("mid", null))
                .build());
    }
}
