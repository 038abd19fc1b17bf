/*
 * Holds one process-wide SharedPreferences handle, opened through the application context so the
 * singleton keeps no activity alive. saveMerchantData writes all merchant fields in one commit,
 * and the typed getters read them back under the same keys. Each getter returns null when nothing
 * was saved, except getChatStatus, which returns "". getPushToken reads "pushtoken", which no
 * method here writes. PushUtil and TokenUtil write their own keys through getAppPreferences.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.pojo.UserVo;

/**
 * The app's preference file "shopcluesseller": merchant data, chat status, tokens.
 */
public class SellerPref {
    private static final String PREF_NAME = "shopcluesseller";
    private static SellerPref sellerPref;
    private SharedPreferences appPreferences;

    private SellerPref(Context context) {
        appPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call. Later calls return the same object and ignore their context
     * argument.
     */
    public static SellerPref getInstance(Context context) {
        if (sellerPref == null) {
            sellerPref = new SellerPref(context);
        }
        return sellerPref;
    }

    public SharedPreferences getAppPreferences() {
        return appPreferences;
    }

    public String getString(String key, String defValue) {
        return appPreferences.getString(key, defValue);
    }

    /**
     * Stores the merchant handed over by the portal.
     *
     * @param user - merchant data
     */
    public void saveMerchantData(UserVo user) {
        // commit writes synchronously and returns only after the file is saved, so the next read,
        // even in a new process, finds all eight values together.
        appPreferences.edit()
                .putString("vendorkey", user.getVendor_id())
                .putString("hbid", user.getHb_id())
                .putString("mid", user.getM_id())
                .putString("fname", user.getName())
                .putString("lname", user.getLastname())
                .putString("email", user.getEmail())
                .putString("companyname", user.getCompanyName())
                .putString("chatstatus", user.getChat_status())
                .commit();
    }

    public String getVendorKey() {
        return appPreferences.getString("vendorkey", null);
    }

    /**
     * Reads the value saved from getHb_id under "hb id", not a separate key.
     */
    public String getSoldeLorId() {
        return appPreferences.getString("hbid", null);
    }

    public String getMerchantId() {
        return appPreferences.getString("mid", null);
    }

    public String getFirstName() {
        return appPreferences.getString("fname", null);
    }

    public String getLastName() {
        return appPreferences.getString("lname", null);
    }

    public String getEmailID() {
        return appPreferences.getString("email", null);
    }

    public String getChatStatus() {
        // Returns "" rather than null, so callers can compare or show the value without a null
        // check.
        return appPreferences.getString("chatstatus", "");
    }

    public String getPushToken() {
        return appPreferences.getString("pushtoken", null);
    }

    /**
     * True once the server accepted the push token sent after the merchant hand-off.
     */
    public boolean isLoggedIN() {
        // Only PushUtil sets this flag, after a 200 reply, and nothing in this class clears it.
        return appPreferences.getBoolean("tokensent", false);
    }
}
