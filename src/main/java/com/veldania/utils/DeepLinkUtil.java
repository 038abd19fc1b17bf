/*
 * Loads deep-link URLs into a WebView: only ACTION_VIEW intents with a data string are handled,
 * and the URL is first rewritten by Utilities.makeAndroidUrl.
 */
package com.veldania.utils;

import android.content.Intent;
import android.webkit.WebView;

public class DeepLinkUtil {

    static DeepLinkUtil instance;

    public static DeepLinkUtil getInstance() {
        if (instance == null) {
            instance = new DeepLinkUtil();
        }
        return instance;
    }

    public void handleDeepLink(Intent intent, WebView webView) {
        try {
            String action = intent.getAction();
            String url = intent.getDataString();
            if (action != null && Intent.ACTION_VIEW.equals(action) && url != null) {
                String returnurl = Utilities.makeAndroidUrl(url);

                SCLog.debug("DeepLink Url===============" + returnurl);

                // A null WebView skips loading but still logs the URL.
                if (webView != null)
                    webView.loadUrl(returnurl);
            }
        } catch (Exception e) {
            // Any failure, such as a null intent, is only printed.
            e.printStackTrace();
        }
    }
}
