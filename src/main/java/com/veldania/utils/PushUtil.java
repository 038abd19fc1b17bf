/*
 * Sends one authorized JSON POST carrying the merchant id, the push token and the device kind. The
 * reply arrives on the main thread at a listener that only records success. The "tokensent" flag
 * it writes is the one SellerPref.isLoggedIN reads, so an error or a non-200 reply leaves that
 * flag false, and nothing in this method tries again.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.seller.ApplicationLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's push token for the logged in merchant.
 */
public class PushUtil {

    /**
     * Posts the push token with the stored "mid"; once the server saved it, "tokensent" is set
     * in prefs.
     *
     * @param ctx   - Context
     * @param prefs - the app preferences (SellerPref)
     * @param token - push token of the device
     */
    public static void sendPushTokenAfterLogin(Context ctx, final SharedPreferences prefs, String token) {
        // parseData returns the reply text unchanged, so onResponse can read the status field
        // itself.
        SCNetworkRequest.ResponseListener<String> pushlisner = new SCNetworkRequest.ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                SCLog.error("push token response=======" + error);
            }

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String result) {
                SCLog.debug("push token response=======" + result);
                try {
                    // optString gives "" when "status" is absent and turns a number 200 into
                    // "200", so either a string or a numeric 200 sets the flag, and nothing else
                    // does.
                    if ("200".equals(new JSONObject(result).optString("status"))) {
                        // commit writes at once, so a later isLoggedIN sees true.
                        prefs.edit().putBoolean("tokensent", true).commit();
                    }
                } catch (JSONException e) {
                    SCLog.error("" + e);
                }
            }
        };

        JSONObject body = new JSONObject();
        try {
            // With no stored "mid", org.json's put with a null value removes the key, so the body
            // then carries no company_id at all.
            body.put("company_id", prefs.getString("mid", null));
            body.put("push_token", token);
            body.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SCNetworkRequest<String> request = new SCNetworkRequest<>(ctx, String.class, pushlisner);
        request.setRequestMethod(Request.Method.POST);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        // The header value is the token type and the token joined by one space.
        header.put("Authorization", ApplicationLoader.getTokenType() + " " + ApplicationLoader.getToken());
        request.setHeader(header);
        request.setBody(body.toString());
        request.execute("https://api.sellerhub.example/api/v1/merchant/pushtoken");
    }
}
