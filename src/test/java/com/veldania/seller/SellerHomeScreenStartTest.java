/*
 * Launches the app the way Android does and checks the first screen before any portal hand-off. It
 * resolves the launcher activity from the package manager's launch Intent rather than naming it,
 * builds that activity through Robolectric's full start-up, then checks several things: the splash
 * and progress dialog, the portal URL carrying the app's version name, the JS bridge, the locked
 * drawer with thirteen groups, the hidden action bar and the stored first-use date. A summary of
 * what was seen is printed at the end.
 */
package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.TestSupport;
import com.veldania.pojo.NavItem;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Starts the app as Android starts it: the manifest's launcher activity with its launch Intent. */
@RunWith(RobolectricTestRunner.class)
public class SellerHomeScreenStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the launch starts from the baseline that TestSupport.reset sets
        // up, not from state left by an earlier test.
        TestSupport.reset();
    }

    // S1: splash and progress, portal loaded with the JS bridge, drawer locked, action bar hidden.
    @Test
    public void s1StartShowsSplashAndLoadsPortal() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity
        // for this package, and the next statement would then fail on launch.getComponent().
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.veldania.seller");
        // The class comes from the Intent's component, so the test follows the manifest;
        // asSubclass throws ClassCastException if that class is not an Activity, and setup()
        // drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        LinearLayout splash = (LinearLayout) activity.findViewById(R.id.splashScreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The title is taken as child index 1 of the splash layout, so reordering the splash
        // children breaks this cast or the text match.
        String splashText = ((TextView) splash.getChildAt(1)).getText().toString();
        assertEquals("MarketHub Seller", splashText);
        // getLatestDialog gives the most recently shown dialog; if none was shown it is null and
        // the instanceof check fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog);

        WebView web = (WebView) activity.findViewById(R.id.webview01);
        // The version name is read at run time, so the expected URL follows whatever versionName
        // the build sets.
        String versionName = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("https://portal.markethub.example?device=android&version=" + versionName,
                shadowOf(web).getLastLoadedUrl());
        // Non-null only if the activity registered an object under exactly the name KitKatWebview.
        assertNotNull(shadowOf(web).getJavascriptInterface("KitKatWebview"));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        int lockMode = drawer.getDrawerLockMode(GravityCompat.START);
        // Before a merchant is handed over, the start drawer must stay locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode);
        ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.nav_left_drawer))
                .getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            // Each group must be a NavItem; the titles are collected only for the printed summary,
            // while the assertion checks just the count.
            groups.add(((NavItem) menu.getGroup(i)).getTitle());
        }
        assertEquals(13, groups.size());
        boolean actionBarShown = ((SellerHomeScreen) activity).getSupportActionBar().isShowing();
        assertFalse(actionBarShown);
        // analytics: the first page view stored the first-use date
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                SellerPref.getInstance(activity).getString("startDate", null));

        // These lines only report to standard output and assert nothing.
        System.out.println("Activity:      " + activity.getClass().getName());
        System.out.println("Splash:        " + splashText + " (progress dialog shown)");
        System.out.println("WebView URL:   " + shadowOf(web).getLastLoadedUrl());
        System.out.println("JS bridge:     KitKatWebview");
        System.out.println("Action bar:    " + (actionBarShown ? "shown" : "hidden"));
        System.out.println("Drawer:        " + (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED ? "locked closed" : "unlocked")
                + ", groups " + String.join(", ", groups));
    }
}
