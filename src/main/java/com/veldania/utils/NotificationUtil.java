package com.veldania.utils;

import android.content.Context;

import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.NotificationBean;

/**
 * Fetches one page of the merchant's notifications (seller API).
 */
public class NotificationUtil {

    /**
     * Starts the request at once; the answer reaches serverResponse as a NotificationBean.
     *
     * @param context        - Context
     * @param url            - page url
     * @param serverResponse - gets the NotificationBean or the error
     */
    public NotificationUtil(Context context, String url, ServerResponse serverResponse) {
        // The object keeps no state; creating it is what sends the request. A new token is fetched
        // first when the stored one is not valid.
        TokenUtil.getInstance(context).authorisedGet(url, NotificationBean.class, serverResponse);
    }
}
