/*
 * Displays a product page in a WebView, using the URL passed in the arguments under "producturl".
 * onCreate reads the URL and onCreateView sets up the action bar. onActivityCreated configures the
 * WebView and loads the URL with device and app version parameters appended. The inner client
 * loads every followed link itself with a device parameter added, shows the progress dialog while
 * a page loads, and dismisses it when loading finishes or fails. A main-frame failure is replaced
 * by a bundled asset page.
 */
package com.veldania.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldania.seller.ApplicationLoader;
import com.veldania.seller.R;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.SCLog;

/**
 * Product detail screen is used for showing details of selected products on  web view
 */


public class ProductDetailFragment extends Fragment {
    public static final String TAG = "product_detailscreen";
    WebView productWebview;
    CustomProgressDialog customProgressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Stays null when no arguments were supplied.
     */
    String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("shopcluesseller", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            url = getArguments().getString("producturl", null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.product_detail_webview,container,false);
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            toolbar.setTitle("SellerHub");
            toolbar.setLogo(R.drawable.ic_icon);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity's hierarchy, which by this callback contains the inflated
        // layout.
        productWebview = (WebView) getActivity().findViewById(R.id.product_webview);
        // Created once here and reused by the client callbacks to show and dismiss the loading
        // dialog.
        customProgressDialog = new CustomProgressDialog(getActivity());
        // Saved back/forward state is restored first, and the loadUrl call below still runs
        // afterwards.
        if (savedInstanceState != null)
            productWebview.restoreState(savedInstanceState);
        productWebview.getSettings().setJavaScriptEnabled(true);
        productWebview.getSettings().setDomStorageEnabled(true);
        productWebview.getSettings().setAppCacheEnabled(true);
        productWebview.setWebViewClient(new ProductWebViewClient());

        WebSettings mWebSettings = productWebview.getSettings();
        mWebSettings.setSupportZoom(false);
        // The file-URL access setters exist from API 16, so they are applied only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccess(false);
            mWebSettings.setAllowContentAccess(true);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Parameters are joined with "&", which assumes the URL already has a query string; for
        // example "productdetail?proid=42" becomes
        // "productdetail?proid=42&device=android&version=" plus the app version name.
        productWebview.loadUrl(url+"&device=android&version="+ ApplicationLoader.getAppVersionName());
    }

    /**
     * WebView client is used for display the webPage
     */

    class ProductWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("?"))
                view.loadUrl(url + "&device=android");
            else
                view.loadUrl(url + "?device=android");
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // show returns the dialog that is displayed, and the field is replaced with it so
            // onPageFinished and onReceivedError dismiss that instance.
            if (customProgressDialog != null)
                customProgressDialog = customProgressDialog.show(getActivity(), "", "");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            SCLog.debug("finished Url===============" + url);
            if (customProgressDialog != null)
                customProgressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (customProgressDialog != null)
                customProgressDialog.dismiss();
            // A main-frame failure swaps the page for a bundled offline page.
            if (request.isForMainFrame())
                productWebview.loadUrl("file:///android_asset/wifi.html");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // Forces a redraw after the page scale changes.
            if (view != null) {
                view.invalidate();
            }
        }
    }
}
