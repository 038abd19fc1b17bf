package com.veldania.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.veldania.lisners.ServerResponse;
import com.veldania.seller.ApplicationLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token of the seller API, kept in SellerPref under "token", "token_type" and
 * "token_expiry" (ms since the epoch).
 */
public class TokenUtil {
    /**
     * Shared instance. The context of the first getInstance call is kept for every later one.
     */
    static TokenUtil tokenUtil;
    Context context;

    public TokenUtil(Context context) {
        this.context = context;
    }

    public static TokenUtil getInstance(Context context) {
        if (tokenUtil == null) {
            tokenUtil = new TokenUtil(context);
        }
        return tokenUtil;
    }

    /**
     * @return true when a token is stored and has not expired
     */
    public boolean getTokenStatus() {
        SellerPref pref = SellerPref.getInstance(context);
        String token = pref.getString("token", null);
        long expiry = pref.getAppPreferences().getLong("token_expiry", 0);
        // A stored token counts only until token_expiry. An unset expiry reads as 0, so such a
        // token is never valid.
        return token != null && System.currentTimeMillis() < expiry;
    }

    /**
     * Asks the server for a new token for the stored merchant, stores it and passes it to
     * tokenResponse.
     *
     * @param tokenResponse - gets the new token, or the error
     */
    public void getNewLoginToken(final ServerResponse tokenResponse) {
        SCNetworkRequest.ResponseListener<String> tokenlisner = new SCNetworkRequest.ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                SCLog.error("token response=======" + error);
                tokenResponse.onError(error);
            }

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String result) {
                SCLog.debug("token response=======" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status but "200" reaches tokenResponse.onError with the raw answer as
                    // its message.
                    if ("200".equals(json.optString("status"))) {
                        JSONObject data = json.getJSONObject("data");
                        String token = data.getString("access_token");
                        // Expiry is built from expires_in seconds: 3600 gives now + 3,600,000 ms.
                        SellerPref.getInstance(context).getAppPreferences().edit()
                                .putString("token", token)
                                .putString("token_type", data.getString("token_type"))
                                .putLong("token_expiry", System.currentTimeMillis() + data.getLong("expires_in") * 1000)
                                .commit();
                        tokenResponse.onResponse(token);
                    } else {
                        tokenResponse.onError(new VolleyError(result));
                    }
                } catch (JSONException e) {
                    SCLog.error("" + e);
                    // A missing data object or key also ends in onError, and nothing is stored.
                    tokenResponse.onError(new VolleyError(e));
                }
            }
        };

        String body = "";
        try {
            // Body is {"mid": ...}. With no merchant id stored, the key is dropped and the body is
            // {}.
            body = new JSONObject().put("mid", SellerPref.getInstance(context).getMerchantId()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SCNetworkRequest<String> request = new SCNetworkRequest<>(context, String.class, tokenlisner);
        request.setRequestMethod(Request.Method.POST);
        Map<String, String> header = new HashMap<>();
        // No Authorization header, since this call is what obtains the token.
        header.put("Content-Type", "application/json");
        request.setHeader(header);
        request.setBody(body);
        request.execute("https://api.sellerhub.example/api/v1/token");
    }

    /**
     * GETs url with the seller API token, fetching a new token first when the stored one is not
     * valid, and hands the answer parsed as type to serverResponse.
     *
     * @param url            - page url
     * @param type           - bean the answer is parsed into
     * @param serverResponse - gets the bean or the error
     */
    public <T> void authorisedGet(final String url, final Class<T> type, final ServerResponse serverResponse) {
        // Renews first and returns; the request itself goes out from the callback below.
        if (!getTokenStatus()) {
            getNewLoginToken(new ServerResponse() {
                @Override
                public void onResponse(Object response) {
                    // Repeats the whole call, token check included, once the new token is stored.
                    authorisedGet(url, type, serverResponse);
                }

                @Override
                public void onError(VolleyError error) {
                    serverResponse.onError(error);
                }
            });
            return;
        }
        SCNetworkRequest<T> request = new SCNetworkRequest<>(context, type, new SCNetworkRequest.ResponseListener<T>() {
            @Override
            public void onError(VolleyError error) {
                SCLog.error("response=======" + error);
                serverResponse.onError(error);
            }

            @Override
            public T parseData(String json) {
                SCLog.debug("response=======" + json);
                // Parsing runs on Volley's network thread, before onResponse.
                return GsonContextLoader.getGsonContext().fromJson(json, type);
            }

            @Override
            public void onResponse(T result) {
                serverResponse.onResponse(result);
            }
        });
        Map<String, String> header = new HashMap<>();
        // Header value is the token type, a space, then the token, both read from
        // ApplicationLoader.
        header.put("Authorization", ApplicationLoader.getTokenType() + " " + ApplicationLoader.getToken());
        request.setHeader(header);
        request.execute(url);
    }
}
