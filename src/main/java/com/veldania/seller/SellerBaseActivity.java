package com.veldania.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldania.fragments.ProductDetailFragment;
import com.veldania.fragments.SearchFragment;
import com.veldania.utils.Utilities;

import java.util.List;

/**
 * Base activity for the seller screens; every fragment helper here works on the container
 * R.id.content_frame, so a subclass layout must contain it.
 */
public class SellerBaseActivity extends AppCompatActivity {

    /**
     * Add Fragment to Main Activity Frame
     *
     * @param visibleFragment        - Fragment to adding
     * @param visibleFragmentTag     - TagName of Fragment
     * @param isAddToBackStackNeeded - True if add to backstack , false otherwise
     */

    public void addToFragment(Fragment visibleFragment, String visibleFragmentTag, boolean isAddToBackStackNeeded) {
        // Runs before the new transaction is built, so when a search screen is on top the back
        // stack is emptied first and the new fragment lands on a cleared stack.
        manageSingleInstanceFragment(visibleFragment);
        try {
            FragmentManager mFragMgr = this.getSupportFragmentManager();
            FragmentTransaction mFragTx = mFragMgr.beginTransaction();
            if (isAddToBackStackNeeded) {
                // The tag is only the back stack entry name; the fragment itself is added without
                // a fragment tag.
                mFragTx.add(R.id.content_frame, visibleFragment).addToBackStack(visibleFragmentTag).commit();
            } else {
                mFragTx.add(R.id.content_frame, visibleFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns Current Visible Fragment
     *
     * @param activity - activity hosting the content frame
     * @return the fragment shown in the content frame, or null
     */
    public Fragment getCurrentVisibleFragment(Activity activity) {
        Fragment visibleFragment = null;
        try {
            if (activity != null) {
                // The cast throws for an activity that is not an AppCompatActivity; the catch then
                // leaves the result null.
                visibleFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visibleFragment;
    }


    /**
     * Check fragments to remove all previous instance of some specific fragment
     *
     * @param fragment - fragment about to be added
     */
    public void manageSingleInstanceFragment(Fragment fragment) {
        //Pop All Fragment if Current Fragment is Search Result Screen.
        Fragment currentVisibleFragment = getCurrentVisibleFragment(this);
        if (currentVisibleFragment != null) {
            // Only a search screen on top clears the stack; any other fragment stays stacked under
            // the new one.
            if (currentVisibleFragment instanceof SearchFragment) {
                popAllFragment();
            }
        }
    }


    /**
     * Remove all Fragments
     */

    public void popAllFragment() {
        try {
            FragmentManager mFragmentManager = this.getSupportFragmentManager();
            // Must stay the immediate variant: the count only drops once a pop has actually run,
            // so a queued pop would keep this loop spinning.
            while (mFragmentManager.getBackStackEntryCount() != 0) {
                mFragmentManager.popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void popCurrentFragment() {
        try {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            // Removes one entry; with an empty back stack nothing is popped.
            mFragmentManager.popBackStackImmediate();         //Remove that Fragment
            // Also flushes any other transactions still queued.
            mFragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replace Main Activity Frame by Fragment.
     *
     * @param visibleFragment        - Fragment to Replace.
     * @param visibleFragmentTag     - TagName of Fragment to add to backstack.
     */

    public void replaceFragment(Fragment visibleFragment, String visibleFragmentTag) {
        try {
            FragmentTransaction mFragTx = this.getSupportFragmentManager().beginTransaction();
            // Unlike addToFragment, a replace always goes on the back stack.
            mFragTx.replace(R.id.content_frame, visibleFragment).addToBackStack(visibleFragmentTag);
            // Commit is asynchronous, so getCurrentVisibleFragment still returns the old fragment
            // until the transaction runs.
            mFragTx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * To handle backpress according to Current Fragment.
     **/

    public void handleBackpress(Activity activity) {
        Fragment currentFragment = getCurrentVisibleFragment(activity);
        // A search screen ends the activity whatever is stacked below it; a product detail pops
        // one entry; anything else, including no fragment, gets the default back handling.
        if (currentFragment instanceof SearchFragment) {
            this.finish(); //Finish the activity on back press from the search screen.
        } else if (currentFragment instanceof ProductDetailFragment) {
            popCurrentFragment(); //Pop only the current fragment
        } else {
            // Calls the AppCompatActivity implementation directly, so an onBackPressed override in
            // a subclass is not run from here.
            super.onBackPressed();
        }
    }

    /**
     * showToastMessage
     */

    public void showToastMessage(final Context context, final String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setup the toolbar
     *
     * @param mToolbar   - toolbar
     * @param strTitle   - tool bar title
     */
    public void setupToolBar(final Toolbar mToolbar, final String strTitle) {
        mToolbar.setTitle(strTitle);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setLogo(R.drawable.ic_icon);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
    }

    public void initImgLoader(Context context) {
        // One placeholder covers loading, an empty URI and a failed load, so a failed image looks
        // the same as one still loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos)
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // These options become the defaults for every display call on the shared ImageLoader that
        // passes no options of its own.
        imageLoader.init(config);

    }

    /**
     * Hide TOOLBAR
     */
    public void hideToolBar() {
        // getSupportActionBar returns null until an action bar is set, for example by
        // setupToolBar; calling this earlier throws a NullPointerException.
        getSupportActionBar().hide();
    }

    /**
     * SHOW TOOLBAR
     */
    public void showToolBar() {
        getSupportActionBar().show();
    }


    /**
     * initWebViewSettings
     *
     * @param webview - web view to configure
     */

    public void initWebViewSettings(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        final WebSettings mWebSettings = webview.getSettings();
        mWebSettings.setSupportZoom(false);
        // JavaScript and DOM storage are on for every version; the file access limits are applied
        // only from Jelly Bean on, where the file URL settings exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccess(false);
            mWebSettings.setAllowContentAccess(true);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }


    }

    public void shareToGMail(String address, String subject) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("text/plain");

            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Every match is checked, so the last entry whose package ends in ".gm" or whose class
            // name contains "gmail" wins, not the first.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            // With no match the intent stays implicit and the system chooses the handler.
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including no activity able to take the intent, falls back to
            // Utilities.shareToGMail with the same address and subject.
            Utilities.shareToGMail(this, address, subject);

        }
    }

    /**
     * Show/Hide search bar
     *
     * @param url  - currently loaded url
     * @param menu - menu whose first item is the search bar
     */

    public void showSearchBar(String url, Menu menu) {
        // Plain substring test: a url with "products" anywhere shows the item. A null url throws,
        // and the menu must hold at least one item.
        if (url.contains("products")) {
            menu.getItem(0).setVisible(true);

        } else {
            menu.getItem(0).setVisible(false);

        }
    }
}
