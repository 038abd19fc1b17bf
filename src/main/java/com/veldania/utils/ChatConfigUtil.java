/*
 * Wraps a chat SDK and the chat-status endpoint behind a lazily created singleton that holds the
 * first Context it is given. initChat and removeChat register and unregister that context as an
 * observer for the same three callback ids, so they are meant to be called as a pair. The other
 * SDK calls (register, count, disconnect, verification, database reset) all go through
 * SoldeLorSDK.getInstance with the stored context. changeChatStatus sends a PUT whose JSON body is
 * built from SellerAppData. When the reply carries status "403", it refreshes the login token
 * through TokenUtil and reruns itself with the same arguments.
 */
package com.veldania.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.SellerAppData;
import com.veldania.seller.ApplicationLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatConfigUtil {
    /**
     * Shared instance; once it is set, later getInstance calls return it and ignore the context
     * they pass.
     */
    static ChatConfigUtil chatConfigUtil;
    Context context;

    public ChatConfigUtil(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is the one every later call uses.
     */
    public static ChatConfigUtil getInstance(Context context) {
        if (chatConfigUtil == null) {
            chatConfigUtil = new ChatConfigUtil(context);
        }
        return chatConfigUtil;
    }

    public void initChat() {
        // Registers the stored context for three event ids; removeChat removes exactly these ids.
        CallBackCenter.getInstance().addObserver(context, 50008);
        CallBackCenter.getInstance().addObserver(context, 50009);
        CallBackCenter.getInstance().addObserver(context, 50004);
    }

    public void enableDebugging() {
    }

    public void registerWithChat(String vendorId, String hbId, String fName, String lName, String userLogo, String email) {
        SoldeLorSDK.getInstance(context).init(context, vendorId, hbId, fName, lName, userLogo, email);
    }

    /**
     * Returns 0 when the SDK call throws, so a failure looks the same to callers as a real count
     * of zero.
     */
    public int getChatCount() {
        int chatCount = 0;
        try {
            chatCount = SoldeLorSDK.getInstance(context).getTotalCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatCount;
    }

    public void removeChat() {
        CallBackCenter.getInstance().removeObserver(context, 50008);
        CallBackCenter.getInstance().removeObserver(context, 50009);
        CallBackCenter.getInstance().removeObserver(context, 50004);
    }

    public void disconnectToSocket() {
        SoldeLorSDK.getInstance(context).breakConnection();
    }

    public boolean isVerifiedWithChat() {
        return SoldeLorSDK.getInstance(context).getIsVerified();
    }

    public void deleteDatabase() {
        SoldeLorSDK.getInstance(context).recreateDatabase();
    }

    /**
     * ctx is used for the request and the token refresh, while the saved chat id is read through
     * the stored context field.
     */
    public void changeChatStatus(final Context ctx, final String status, final ServerResponse chatResponse) {
        SCNetworkRequest.ResponseListener chatstatuslisner = new SCNetworkRequest.ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                chatResponse.onError(error);

            }

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String result) {
                // A null result ends here without calling chatResponse, so the caller gets neither
                // callback.
                if (result != null) {
                    try {
                        // The check below compares against the String "403", so it matches only
                        // when status arrives as a JSON string; any other parseable body is passed
                        // unchanged to onResponse.
                        JSONObject json = new JSONObject(result);
                        // Token expired: refresh it and retry the status change
                        if (json != null && json.has("status") && json.get("status").equals("403")) {
                            // On a new token the whole request is rebuilt, so the Authorization
                            // header is read again from ApplicationLoader.
                            TokenUtil.getInstance(ctx).getNewLoginToken(new ServerResponse() {
                                @Override
                                public void onResponse(Object response) {
                                    changeChatStatus(ctx, status, chatResponse);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    chatResponse.onError(error);
                                }
                            });
                        } else
                            chatResponse.onResponse(result);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bodies that are not valid JSON are reported through onError, wrapped in
                        // a VolleyError.
                        chatResponse.onError(new VolleyError(e));
                    }
                }

            }

        };

        // The body holds the saved chat id, the target status and two fixed client/source values.
        SellerAppData chatdata = new SellerAppData();
        chatdata.setHb_id(SellerPref.getInstance(context).getSoldeLorId());
        chatdata.setStatus_to(status);
        chatdata.setClient("merchant");
        chatdata.setSource("sa");
        String userjson = GsonContextLoader.getGsonContext().toJson(chatdata);
        SCLog.debug("userjson=============" + userjson);
        SCNetworkRequest<String> request = new SCNetworkRequest<>(ctx, String.class, chatstatuslisner);
        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/json");
        // Token type and token are joined by one space, e.g. type "T" and token "x" give "T x".
        header.put("Authorization", ApplicationLoader.getTokenType() + " " + ApplicationLoader.getToken());
        request.setHeader(header);
        request.setBody(userjson);
        request.setRequestMethod(Request.Method.PUT);

        request.execute("https://chat-api.example/api/chat");
    }

    /**
     * Shows the count only when it is above zero; a failed SDK call yields 0 and hides the view,
     * and a null view is ignored.
     */
    public void setChatCounter(TextView countTxt) {
        int chatcount = getChatCount();
        if (countTxt != null) {
            if (chatcount > 0) {
                countTxt.setText("" + chatcount);
                countTxt.setVisibility(View.VISIBLE);
            } else
                countTxt.setVisibility(View.GONE);
        }
    }
}
