/*
 * Exposes methods that page JavaScript in a WebView can call. Some forward page events to the
 * WebCallBackLisners given at construction, and the rest each send one tracking action with a
 * single context key set to "1". Only methods marked @JavascriptInterface are callable from the
 * page, and they run off the UI thread, so receivers that touch views must switch threads
 * themselves.
 */
package com.veldania.utils;

import android.webkit.JavascriptInterface;

import com.veldania.analytics.OmnitureHelper;
import com.veldania.lisners.WebCallBackLisners;

import java.util.HashMap;

/**
 * JavaScript interface for analytics tracking and web callbacks
 */

public class JSCallFun {
    /**
     * Receiver for chat data, logout, image picking, errors and GST certificate requests; if it is
     * null, those calls throw.
     */
    WebCallBackLisners callBackLisners;

    /**
     * @param callBackLisners - receiver of the web page callbacks
     */
    public JSCallFun(WebCallBackLisners callBackLisners) {
        this.callBackLisners = callBackLisners;
    }

    @JavascriptInterface
    public void getChatcredentialResp(String userJson) {
        // Passes the page's JSON string through unparsed.
        callBackLisners.onReceivedChatData(userJson);
    }

    @JavascriptInterface
    public void registerResp() {
        // Each tracking method builds a fresh map, so no context data is shared between actions.
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.Reg", "1");
        OmnitureHelper.trackAction("MerchantRegistered", contextData);
    }

    @JavascriptInterface
    public void loginResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.login", "1");
        OmnitureHelper.trackAction("Login", contextData);
    }

    @JavascriptInterface
    public void logout() {
        callBackLisners.onLogOut();
    }

    @JavascriptInterface
    public void contactResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.Reg1", "1");
        OmnitureHelper.trackAction("RegistrationStep1", contextData);
    }

    @JavascriptInterface
    public void bankResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.Reg2", "1");
        OmnitureHelper.trackAction("RegistrationStep2", contextData);
    }

    @JavascriptInterface
    public void feeResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.Reg3", "1");
        OmnitureHelper.trackAction("RegistrationStep3", contextData);
    }

    @JavascriptInterface
    public void addProductResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.addproduct", "1");
        OmnitureHelper.trackAction("ProductAdded", contextData);
    }

    @JavascriptInterface
    public void approvalResp() {
        HashMap<String, Object> contextData = new HashMap();
        contextData.put("App.Reg4", "1");
        OmnitureHelper.trackAction("RegistrationStep4", contextData);
    }

    /**
     * TO select image from gallery/camera.
     *
     * @param minSelect - Minimum number of images to select.
     * @param maxSelect - Maximum number of images that can be selected.
     */

    @JavascriptInterface
    public void chooseImg(final int minSelect, final int maxSelect) {
        // The page's min and max are forwarded without any checks here.
        callBackLisners.onChooseImage(minSelect, maxSelect);
    }

    @JavascriptInterface
    public void callThis() {
        // Reached from the page as callThis but reported to the receiver as onError.
        callBackLisners.onError();
    }

    @JavascriptInterface
    public void chooseGstCertImg() {
        callBackLisners.ChooseGstCert();
    }
}
