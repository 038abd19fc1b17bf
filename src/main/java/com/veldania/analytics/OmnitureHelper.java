/*
 * Wraps the Adobe Mobile SDK's Config and Analytics calls in static methods that print and swallow
 * any exception, so SDK exceptions do not reach the caller; postDatatoOminiture is the exception,
 * because it calls the SDK directly. setContext passes the SDK its context, and lifecycle
 * collection, debug logging, state tracking and action tracking go through the wrappers.
 * trackAppsource turns an opening URI into a "source:medium:campaign" tracking code and sends it
 * as an action, and putIgnoreUrl supplies a set of seller-site URLs for callers to skip.
 */
package com.veldania.analytics;

import android.content.Context;
import android.net.Uri;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.veldania.utils.SCLog;
import com.veldania.utils.SellerPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Class helper for omniture
 * to initialize the Adobe Library
 */

@SuppressWarnings("ALL")
public class OmnitureHelper {

    private static String channelValue = "";
    private static String channelDetail = "";

    public static void setContext(Context context) {
        try {
            Config.setContext(context);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void collectLifecycleData() {
        try {
            Config.collectLifecycleData();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void setDebug(boolean isdebug) {
        try {
            Config.setDebugLogging(isdebug);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void pauseCollectingLifecycleData() {
        try {
            Config.pauseCollectingLifecycleData();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void trackState(String state, HashMap<String, Object> contextData) {
        try {
            // always true, so tracking is always enabled
            if ("https://seller".equals("https://seller")) {
                Analytics.trackState(state, contextData);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void trackAction(String action, HashMap<String, Object> contextData) {
        try {
            // always true, so tracking is always enabled
            if ("https://seller".equals("https://seller")) {
                Analytics.trackAction(action, contextData);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void trackAppsource(Uri url) {
        try {
            String utmValues = getDataforOmnitureTracking(url);
            // Every URI that gets this far yields a non-empty code ("SEO", "Other" or at least
            // "::"), so the action is sent for each of them; a null URI throws inside the helper
            // and is caught below.
            if (!utmValues.equalsIgnoreCase("")) {
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("App.tracking_code", utmValues);
                trackAction("APP SOURCE TRACK", contextData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getting the DATA for Omniture tracking of UTM values:
     * "source:medium:campaign", "Other" without UTM parameters, "SEO" without a query.
     */
    private static String getDataforOmnitureTracking(Uri uri) {
        String utmvalues = "";
        String url_orignal = uri.toString();
        try {
            // The whole URI is percent-decoded first, so encoded separators such as %26 also split
            // pairs below. If UTF-8 were reported unsupported, the raw string is kept; a malformed
            // escape throws IllegalArgumentException, which trackAppsource catches.
            url_orignal = URLDecoder.decode(url_orignal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url_orignal.indexOf('?') > -1) {
            // Keeps only what follows the first '?'.
            url_orignal = url_orignal.substring(url_orignal.indexOf('?') + 1);
            String[] keyValue;
            try {
                // If a second '?' follows, pairs are read only from after it; with no second '?',
                // the index 1 lookup throws and the whole remainder is split instead.
                keyValue = url_orignal.split("\\?")[1].split("&");
            } catch (Exception e) {
                keyValue = url_orignal.split("&");
            }


            HashMap<String, String> KeyValuePairs = new HashMap<String, String>();

            for (int i = 0; i < keyValue.length; i++) {

                // Pairs ending in '=' (empty value), parts without '=' and empty parts are skipped. A
                // later duplicate key overwrites an earlier one.
                if (keyValue[i].indexOf('=') > -1 && keyValue[i].indexOf('=') != (keyValue[i].length() - 1)) {
                    KeyValuePairs.put(keyValue[i].substring(0, keyValue[i].indexOf('=')), keyValue[i].substring(keyValue[i].indexOf('=') + 1));
                }
            }

            // Trace: the query utm_source=mail&utm_medium=&utm_campaign=sale drops utm_medium (its
            // value is empty), keeps the other two and builds "mail::sale". The colons are always
            // added, so a missing part leaves an empty slot.
            if (KeyValuePairs.containsKey("utm_medium") || KeyValuePairs.containsKey("utm_source") || KeyValuePairs.containsKey("utm_campaign")) {
                if (KeyValuePairs.containsKey("utm_source") && !KeyValuePairs.get("utm_source").equals("")) {
                    utmvalues = utmvalues + KeyValuePairs.get("utm_source");
                }
                utmvalues = utmvalues + ":";
                if (KeyValuePairs.containsKey("utm_medium") && !KeyValuePairs.get("utm_medium").equals("")) {
                    utmvalues = utmvalues + KeyValuePairs.get("utm_medium");
                }
                utmvalues = utmvalues + ":";
                if (KeyValuePairs.containsKey("utm_campaign") && !KeyValuePairs.get("utm_campaign").equals("")) {
                    utmvalues = utmvalues + KeyValuePairs.get("utm_campaign");
                }

            } else {
                // Reached when a query exists but none of the three utm keys does.
                utmvalues = "Other";
            }
        } else {
            utmvalues = "SEO";
        }
        return utmvalues;
    }

    public static HashSet<String> putIgnoreUrl() {
        // A new set is built on each call; the repeated autoSaveData entry collapses, leaving ten
        // distinct URLs.
        HashSet<String> ignoreurl = new HashSet<String>();
        ignoreurl.add("https://seller.marketplace.example/home/checkCompanyName");
        ignoreurl.add("https://seller.marketplace.example/home/checkCompanyNa");
        ignoreurl.add("https://seller.marketplace.example/home/checkemail?email=test%40mail.example");
        ignoreurl.add("https://seller.marketplace.example/contact/autoSaveData");
        ignoreurl.add("https://seller.marketplace.example/contact/get_pincode_detail");
        ignoreurl.add("https://seller.marketplace.example/contact/autoSaveData");
        ignoreurl.add("https://seller.marketplace.example/upload");
        ignoreurl.add("https://seller.marketplace.example/productupload/getFeatureList");
        ignoreurl.add("https://seller.marketplace.example/productupload/getVariantList");
        ignoreurl.add("https://seller.marketplace.example/products/updateProduct");
        ignoreurl.add("https://seller.marketplace.example/payout/download_csv");
        return ignoreurl;
    }

    public static void postDatatoOminiture(SellerPref appPreference) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("App.Mid", appPreference.getMerchantId());
        // Calls the SDK directly, so unlike trackState any exception propagates; the merchant id
        // is used as the state name as well as the App.Mid value.
        Analytics.trackState(appPreference.getMerchantId(), data);
    }

    public static void setPageName(String pageName) {
        // Logs the page name, then tracks it as a state whose context data carries it under
        // App.PageName.
        SCLog.debug("omniture url hits=============" + pageName);
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("App.PageName", pageName);
        trackState(pageName, contextData);
    }

}
