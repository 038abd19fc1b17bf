/*
 * Robolectric tests that SellerHomeScreen and OmnitureHelper report to Google Analytics and to
 * Adobe's mobile analytics library. setUp grants the network permissions, makes the GAv4 tag
 * loggable at VERBOSE and puts Google Analytics into dry run, so hits are written to the log
 * instead of being sent. waitForHit polls ShadowLog for one hit or queued-request entry under a
 * tag that contains every given fragment. The first test walks through a launch link, a finished
 * page, a login call from the page and a push intent. The second feeds
 * OmnitureHelper.trackAppsource four URLs to pin down its tracking-code rules.
 */
package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.veldania.TestSupport;
import com.veldania.analytics.OmnitureHelper;
import com.veldania.utils.JSCallFun;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Google Analytics hits are read from its dry-run log ("Would have sent hit: ..."), Adobe's states and
 * actions from its debug log ("Analytics - Request Queued (...)").
 */
@RunWith(RobolectricTestRunner.class)
public class SellerHomeScreenAnalyticsTest {
    /**
     * Base address of the portal, used to build launch links and page URLs.
     */
    private static final String PORTAL = "https://portal.markethub.example";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // Makes Log.isLoggable true for GAv4 at VERBOSE, so the library writes its dry-run hit
        // lines.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
    }

    @Test
    public void s15PageViewsEventsStatesActionsAndTheLaunchLinkSourceAreTracked() throws Exception {
        String campaign = TestSupport.unique("summer");
        // A launch link carrying utm_source, utm_medium and utm_campaign.
        ActivityController<SellerHomeScreen> controller = Robolectric.buildActivity(SellerHomeScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL + "/?utm_source=mail&utm_medium=news&utm_campaign=" + campaign)))
                .setup();
        // The tracking code is source:medium:campaign with the colons URL-encoded as %3A, e.g.
        // "mail:news:summer…".
        waitForHit("ADBMobile", "action=APP%20SOURCE%20TRACK", "tracking_code=mail%3Anews%3A" + campaign);
        waitForHit("GAv4", "t=screenview", "cd=SellerHomeScreen,");
        // The start date is stored as today's date in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                SellerPref.getInstance(controller.get()).getString("startDate", null));

        WebView web = (WebView) controller.get().findViewById(R.id.webview01);
        String page = PORTAL + "/payout?device=android&c=" + campaign;
        // Simulates the portal finishing a page load; that URL becomes both the GA screen name and
        // Adobe's pageName.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        waitForHit("GAv4", "t=screenview", "cd=" + page + ",");
        waitForHit("ADBMobile", "pageName=" + Uri.encode(page));
        ((JSCallFun) shadowOf(web).getJavascriptInterface("KitKatWebview")).loginResp();
        waitForHit("ADBMobile", "action=Login&", "login=1");

        // A push intent (action "1") for a page gives a GA event with category PushNotification,
        // action clicked and the page as label.
        controller.newIntent(new Intent(controller.get(), SellerHomeScreen.class).setAction("1").putExtra("rUrl", page));
        waitForHit("GAv4", "t=event", "ec=PushNotification,", "ea=clicked,", "el=" + page + ",");
        waitForHit("ADBMobile", "action=Push%20Notification");
        // ADBMobileConfig.json sets Adobe's library up to send what it queues
        Method config = Class.forName("com.adobe.mobile.MobileConfig").getDeclaredMethod("getInstance");
        Method usingAnalytics = config.getDeclaringClass().getDeclaredMethod("mobileUsingAnalytics");
        config.setAccessible(true);
        usingAnalytics.setAccessible(true);
        assertTrue((Boolean) usingAnalytics.invoke(config.invoke(null)));
    }

    @Test
    public void s15AppSourceOfALaunchLinkFollowsTheUtmRules() {
        // The helper needs a context, and debug mode makes its queued requests appear in the
        // ADBMobile log.
        OmnitureHelper.setContext(RuntimeEnvironment.getApplication());
        OmnitureHelper.setDebug(true);
        String id = TestSupport.unique("c");
        // Source and campaign without a medium give "source::campaign"; the trailing "&" checks
        // that the code ends there.
        OmnitureHelper.trackAppsource(Uri.parse(PORTAL + "/?utm_source=g&utm_campaign=" + id));
        waitForHit("ADBMobile", "tracking_code=g%3A%3A" + id + "&");
        // utm_medium appears only inside an encoded query value here, yet it still yields ":id:"
        // as the code.
        OmnitureHelper.trackAppsource(Uri.parse(PORTAL + "/?x=1%3Futm_medium%3D" + id));
        waitForHit("ADBMobile", "tracking_code=%3A" + id + "%3A&");
        // A query without utm parameters gives "Other".
        OmnitureHelper.trackAppsource(Uri.parse(PORTAL + "/" + id + "?ref=home"));
        waitForHit("ADBMobile", "tracking_code=Other&");
        // A link with no query at all gives "SEO".
        OmnitureHelper.trackAppsource(Uri.parse(PORTAL + "/" + id));
        waitForHit("ADBMobile", "tracking_code=SEO&");
    }

    private static void waitForHit(String tag, String... parts) {
        TestSupport.waitFor(tag + " hit with " + String.join(" ", parts), () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Only GA's "Would have sent hit" lines and Adobe's "Request Queued" lines count;
                // other log lines start out false.
                boolean all = item.msg.contains("Would have sent hit") || item.msg.contains("Request Queued");
                for (String part : parts) {
                    // Every fragment must occur in the same log entry, not spread over several.
                    all &= item.msg.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        });
    }
}
