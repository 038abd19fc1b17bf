package com.veldania.utils;

import android.content.Context;

import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.SearchBean;

/**
 * Fetches one page of the product search (seller API).
 */
public class SearchUtil {

    /**
     * Starts the request at once; the answer reaches serverResponse as a SearchBean.
     *
     * @param context        - Context
     * @param url            - page url
     * @param serverResponse - gets the SearchBean or the error
     */
    public SearchUtil(Context context, String url, ServerResponse serverResponse) {
        // Same authorised GET as the other utils; a new token is fetched first when needed.
        TokenUtil.getInstance(context).authorisedGet(url, SearchBean.class, serverResponse);
    }
}
