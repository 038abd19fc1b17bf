/*
 * Robolectric tests of how SellerHomeScreen reacts to input from outside: launch and view links,
 * tapped push notifications, chat messages posted through CallBackCenter while it runs, and the
 * Back key. start builds the activity from an intent, keeps its controller, the activity and its
 * WebView in fields, and idles the main looper. Later steps deliver further intents through
 * controller.newIntent. The assertions read what the shadows record: loaded URLs, started
 * activities and posted notifications.
 */
package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldelor.android.CallBackCenter;
import com.soldelor.chat.MainActivity1;
import com.soldelor.sdk.pojo.ConversationItem;
import com.veldania.TestSupport;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Intents that reach the running or starting SellerHomeScreen, chat messages while it is open, and Back. */
@RunWith(RobolectricTestRunner.class)
public class SellerHomeScreenIntentTest {
    private static final String PORTAL = "https://portal.markethub.example";
    /**
     * These fields are filled by start, so every test calls start before using them.
     */
    private ActivityController<SellerHomeScreen> controller;
    private SellerHomeScreen activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void s12ViewLinkLoadsInTheWebViewForAndroid() {
        // The link already has a query, so the device parameter is appended with "&".
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL + "/orders?status=new")));
        assertEquals(PORTAL + "/orders?status=new&device=android", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void s12PushIntentLoadsThePortalPageOpensTheBrowserOrOpensTheChat() {
        start(push().putExtra("rUrl", PORTAL + "/payout?device=android"));
        assertEquals(PORTAL + "/payout?device=android", shadowOf(web).getLastLoadedUrl());
        // After handling the push, the activity's intent action has been changed from "1" to "0".
        assertEquals("0", activity.getIntent().getAction());

        // A link outside the portal is handed to the browser instead of the WebView.
        controller.newIntent(push().putExtra("rUrl", "https://offers.example/sale"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://offers.example/sale", browser.getDataString());

        // A push that carries chat extras opens the chat, with n, hbId and cId passed on as bName,
        // bId and cId.
        controller.newIntent(push().putExtra("n", "Ravi").putExtra("hbId", "hb7").putExtra("cId", "c7"));
        assertOpensRavisChat();
    }

    @Test
    public void s13ChatMessageUpdatesTheBadgeAndWithChatOnPostsANotificationThatOpensTheChat() {
        SellerPref prefs = SellerPref.getInstance(RuntimeEnvironment.getApplication());
        // Chat status "3" is the state the chat-enable test starts from, before chat is turned on.
        prefs.getAppPreferences().edit().putString("chatstatus", "3").commit();
        start(new Intent(Intent.ACTION_MAIN));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView badge = (TextView) activity.findViewById(R.id.count_txt);

        // A chat message posted through CallBackCenter sets the badge to its unread count.
        CallBackCenter.getInstance().postNotificationName(50004, message(2));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With status "3", no system notification is posted for the message.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        prefs.getAppPreferences().edit().putString("chatstatus", "1").commit();
        // Once status is "1", the same message posts a notification, and an unread count of 0
        // hides the badge.
        CallBackCenter.getInstance().postNotificationName(50004, message(0));
        assertEquals(View.GONE, badge.getVisibility());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ravi", shadowOf(notification).getContentTitle());
        assertEquals("Is it in stock?", shadowOf(notification).getContentText());
        // The notification's PendingIntent reopens SellerHomeScreen with action "1", like a tapped
        // push.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SellerHomeScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getAction());

        controller.newIntent(tap);
        assertOpensRavisChat();
    }

    @Test
    public void s14BackGoesThroughWebHistoryThenWarnsThenCloses() {
        start(new Intent(Intent.ACTION_MAIN));
        // Seeds the history with the start page, so the WebView has a page to go back to.
        shadowOf(web).pushEntryToHistory(PORTAL + "?device=android");
        // A portal link is kept in the WebView; having no query, it gets "?device=android".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PORTAL + "/orders");
        assertEquals(PORTAL + "/orders?device=android", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(PORTAL + "/orders?device=android");

        // The first Back steps back through web history and shows no toast.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With nothing left to go back to, the next Back only warns, and the one after it finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(SellerHomeScreen.class, intent).setup();
        activity = controller.get();
        web = (WebView) activity.findViewById(R.id.webview01);
        // Runs the work posted during setup, such as the first page load, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tapped push notification, as it reaches the app. */
    private static Intent push() {
        // Action "1" marks the intent as coming from a tapped push notification.
        return new Intent(RuntimeEnvironment.getApplication(), SellerHomeScreen.class).setAction("1");
    }

    /**
     * One chat message from the same buyer, conversation and merchant ids that
     * assertOpensRavisChat expects, with the given unread count.
     */
    private static ConversationItem message(int unread) {
        ConversationItem item = new ConversationItem();
        item.setcId("c7");
        item.setBid("hb7");
        item.setUserName("Ravi");
        item.setMessage("Is it in stock?");
        item.setCount(unread);
        return item;
    }

    private void assertOpensRavisChat() {
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ravi", chat.getStringExtra("bName"));
        assertEquals("hb7", chat.getStringExtra("bId"));
        assertEquals("c7", chat.getStringExtra("cId"));
    }
}
