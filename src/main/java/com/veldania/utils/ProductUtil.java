package com.veldania.utils;

import android.content.Context;

import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.ProductBean;

/**
 * Fetches the merchant's product list (seller API).
 */
public class ProductUtil {

    /**
     * @param ctx             - Context
     * @param url             - product list url
     * @param productResponse - gets the ProductBean or the error
     */
    public static void getProductList(Context ctx, String url, ServerResponse productResponse) {
        // Same authorised GET as the others; the token is renewed first when it is not valid.
        TokenUtil.getInstance(ctx).authorisedGet(url, ProductBean.class, productResponse);
    }
}
