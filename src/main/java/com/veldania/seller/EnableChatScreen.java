/*
 * Screen with one button that asks the server, through ChatConfigUtil.changeChatStatus with status
 * "1", to turn chat on. A progress dialog covers the call. On success the returned status is
 * stored under "chatstatus" in the SellerPref preferences, the message is shown as a toast and
 * passed to the static UpdateChat listener, and the screen closes. On error the screen stays open
 * with a toast, so the merchant can tap again.
 */
package com.veldania.seller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.veldania.lisners.ServerResponse;
import com.veldania.lisners.UpdateChat;
import com.veldania.pojo.ServerData;
import com.veldania.utils.ChatConfigUtil;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.SellerPref;

/**
 * Shown when the merchant's chat is disabled (status "3"); lets the merchant enable it again.
 */
public class EnableChatScreen extends SellerBaseActivity {

    /**
     * Static, so it can be set before the activity starts and is shared by every instance. It
     * stays set until setChatLisner is called again, including with null.
     */
    private static UpdateChat chatLisner;
    private CustomProgressDialog customProgressDialog;

    public static void setChatLisner(UpdateChat lisner) {
        chatLisner = lisner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_chat_screen);
        Button enableChat = (Button) findViewById(R.id.enable_chat_button);
        enableChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableChat();
            }
        });
    }

    private void enableChat() {
        // Kept in a field so that hideProgress can dismiss it from either callback.
        customProgressDialog = CustomProgressDialog.show(this, "", "");
        ChatConfigUtil.getInstance(this).changeChatStatus(this, "1", new ServerResponse() {

            @Override
            public void onResponse(Object response) {
                hideProgress();
                // The cast requires the response to be the JSON text as a String; any other type
                // throws ClassCastException here.
                String result = (String) response;
                if (result != null) {
                    ServerData serverdata = GsonContextLoader.getGsonContext().fromJson(result,
                            ServerData.class);
                    if (serverdata != null && serverdata.getData() != null) {
                        SharedPreferences sharePreference = SellerPref
                                .getInstance(EnableChatScreen.this).getAppPreferences();
                        // The final status wins when it is present. For example,
                        // {final_chat_status: null, current_chat_status: "1"} stores "1". If both
                        // are null, null is stored.
                        if (serverdata.getData().getFinal_chat_status() != null) {
                            sharePreference.edit().putString("chatstatus",
                                    serverdata.getData().getFinal_chat_status()).commit();
                        } else {
                            sharePreference.edit().putString("chatstatus",
                                    serverdata.getData().getCurrent_chat_status()).commit();
                        }
                        String msg = serverdata.getData().getMsg();
                        // Concatenating with "" turns a null msg into the text "null" instead of
                        // failing.
                        showToastMessage(EnableChatScreen.this, "" + msg);
                        if (chatLisner != null) {
                            chatLisner.enableChat(msg);
                        }
                    }
                }
                // finish runs whenever onResponse returns normally, even when result is null or
                // has no data, so only onError keeps the screen open.
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                showToastMessage(EnableChatScreen.this, "Could not enable chat, try again");
            }
        });
    }

    private void hideProgress() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }
}
