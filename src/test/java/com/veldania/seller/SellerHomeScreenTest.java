/*
 * Exercises SellerHomeScreen after the portal page hands a merchant to it. merchant() builds the
 * hand-off JSON, and handOff() passes it to the activity's registered JS bridge object and then
 * drains the main looper. The tests then check the drawer header, the chat button, the drawer
 * lock, the action bar, the stored chat id and chat status, drawer navigation and the unread
 * badge. Work that finishes in the background is awaited with TestSupport.waitFor conditions
 * instead of fixed delays. State passes between the activity and the assertions through SellerPref
 * and the chat SDK's "USER_PREFS" preferences, both read with the same Application.
 */
package com.veldania.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soldelor.android.SoldeLorSDK;
import com.soldelor.chat.ConversationActivity;
import com.soldelor.sdk.db.ChatDbHelper;
import com.veldania.TestSupport;
import com.veldania.pojo.SubMenuVo;
import com.veldania.utils.JSCallFun;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellerHomeScreenTest {
    /**
     * The same Application the activities run in, so SellerPref.getInstance(app) and
     * getSharedPreferences read what the activity wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // S2: the portal hands over a merchant with an hb_id: header filled, chat started, push token sent.
    @Test
    public void s2HandOffWithHbIdStartsChatAndSendsPushToken() {
        // The push token is committed before the activity exists, so it is already stored when the
        // hand-off sends it.
        SellerPref.getInstance(app).getAppPreferences().edit().putString("pushtoken", "push-s2").commit();
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        String mid = TestSupport.unique("m");
        String hbId = TestSupport.unique("hb");
        // Chat status "1" is the enabled case, so the chat button is expected to be visible.
        handOff(home, merchant(mid, hbId, "1"));

        assertEquals("veldania Crafts", text(home, R.id.company_name));
        assertEquals("asha@veldania.example", text(home, R.id.email_txt));
        assertEquals("MID : " + mid, text(home, R.id.merchant_id_txt));
        // The expected "V" matches the first character of companyName in merchant(), "veldania
        // Crafts".
        assertEquals("V", text(home, R.id.profile_txt));
        assertTrue(toolbar(home).getMenu().findItem(R.id.action_chat).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        assertTrue(home.getSupportActionBar().isShowing());
        // A non-empty hb_id is stored as given as the chat id.
        assertEquals(hbId, SellerPref.getInstance(app).getSoldeLorId());
        // Registration and sending the token complete asynchronously, so each is waited on;
        // isLoggedIN is the flag used here as the sign that the token was sent.
        TestSupport.waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        TestSupport.waitFor("push token sent", () -> SellerPref.getInstance(app).isLoggedIN());
    }

    // S2: an empty hb_id creates the merchant on the server, then registers it with chat; so does
    // a null hb_id.
    @Test
    public void s2HandOffWithoutHbIdCreatesMerchant() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        handOff(home, merchant(TestSupport.unique("m"), "", "1"));

        TestSupport.waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        // The id created on the server is expected to be exactly eight digits.
        assertTrue(SellerPref.getInstance(app).getSoldeLorId().matches("[0-9]{8}"));

        // The replace target must match merchant()'s exact serialization with no spaces; it turns
        // the quoted empty hb_id into a JSON null.
        handOff(home, merchant(TestSupport.unique("m"), "", "1").replace("\"hb_id\":\"\"", "\"hb_id\":null"));
        SharedPreferences chat = app.getSharedPreferences("USER_PREFS", 0);
        // The chat SDK's verified flag may already be true from the first hand-off, so the wait
        // also requires lastHbid to equal the newly stored id before it passes.
        TestSupport.waitFor("chat registration of the merchant created", () -> chat.getBoolean("isVerified", false)
                && SellerPref.getInstance(app).getSoldeLorId() != null
                && SellerPref.getInstance(app).getSoldeLorId().equals(chat.getString("lastHbid", null)));
        assertTrue(SellerPref.getInstance(app).getSoldeLorId().matches("[0-9]{8}"));
    }

    // S2: chat status "4" (and "0") hides the chat button.
    @Test
    public void s2HandOffWithChatStatus4HidesChatButton() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        // With status "4" the menu item is expected to stay hidden.
        handOff(home, merchant(TestSupport.unique("m"), TestSupport.unique("hb"), "4"));

        assertFalse(toolbar(home).getMenu().findItem(R.id.action_chat).isVisible());
    }

    // S3: drawer groups load their portal page, open the notification list or an e-mail.
    @Test
    public void s3DrawerGroupsOpenPageNotificationsAndMail() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.nav_left_drawer);

        // Groups are collapsed here, so the flat position is 1 plus the group index; for example 1
        // + 3 reaches group 3, whose click is expected to load the returns page.
        drawer.performItemClick(null, 1 + 3, 0);
        assertEquals("https://portal.markethub.example/returns?device=android",
                shadowOf((WebView) home.findViewById(R.id.webview01)).getLastLoadedUrl());
        drawer.performItemClick(null, 1 + 8, 0);
        // getNextStartedActivity takes the recorded start Intents in order, so each click is
        // checked before the next one.
        Intent notifications = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchScreen.class.getName(), notifications.getComponent().getClassName());
        assertEquals("notification", notifications.getStringExtra("source"));
        drawer.performItemClick(null, 1 + 10, 0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@markethub.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // S3: Settings > Disable Chat (status 3) and Enable Chat (status 1) change the status on the
    // server, store it, show the server's message and rebuild the drawer with the other toggle.
    @Test
    public void s3SettingsTogglesChatStatus() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        handOff(home, merchant(TestSupport.unique("m"), TestSupport.unique("hb"), "1"));
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.nav_left_drawer);

        // With chat status "1", the toggle is expected to carry status 3, which disables chat.
        assertEquals(3, chatToggle(drawer).getStatus());
        clickChatToggle(drawer);
        TestSupport.waitFor("chat disabled", () -> "3".equals(SellerPref.getInstance(app).getChatStatus()));
        assertEquals("Chat disabled", ShadowToast.getTextOfLatestToast());
        // The adapter is read again after the click, so this checks the rebuilt drawer and not a
        // cached child.
        assertEquals("Enable Chat", chatToggle(drawer).getTitle());

        clickChatToggle(drawer);
        TestSupport.waitFor("chat enabled", () -> "1".equals(SellerPref.getInstance(app).getChatStatus()));
        assertEquals("Chat enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Disable Chat", chatToggle(drawer).getTitle());
    }

    // S7: the badge counts chats with unread messages; a click shows "Connecting..." until chat is
    // verified, then opens the conversations, and EnableChatScreen when chat is disabled ("3").
    @Test
    public void s7ChatButtonBadgeAndClicks() {
        // Rows with counts 2, 1 and -1 are written to the chat table before the activity is built,
        // so the badge is computed from them.
        ChatDbHelper.getInstance(app).getWritableDatabase().execSQL(
                "insert into recentChat (cid, count) values ('c1', 2), ('c2', 1), ('c3', -1)");
        ActivityController<SellerHomeScreen> controller = Robolectric.buildActivity(SellerHomeScreen.class).setup();
        SellerHomeScreen home = controller.get();
        // A pause followed by a resume runs before the badge is read.
        controller.pause().resume();
        View chat = chatButton(home);
        TextView badge = (TextView) chat.findViewById(R.id.count_txt);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        chat.performClick();
        // The chat verified flag in "USER_PREFS" is unset at this point, so a click only shows
        // "Connecting...".
        assertEquals("Connecting...", ShadowToast.getTextOfLatestToast());
        // Setting the SDK's verified flag directly makes the next click open the conversation list
        // without any registration.
        app.getSharedPreferences("USER_PREFS", 0).edit().putBoolean("isVerified", true).commit();
        chat.performClick();
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Status "3" takes priority even though chat is verified: the click opens
        // EnableChatScreen.
        SellerPref.getInstance(app).getAppPreferences().edit().putString("chatstatus", "3").commit();
        chat.performClick();
        assertEquals(EnableChatScreen.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The values are concatenated without escaping, so callers must pass ids free of quotes and
     * backslashes; chatStatus is a string such as "1", "3" or "4".
     */
    static String merchant(String mid, String hbId, String chatStatus) {
        return "{\"m_id\":\"" + mid + "\",\"name\":\"Asha\",\"lastname\":\"Rao\","
                + "\"email\":\"asha@veldania.example\",\"companyName\":\"veldania Crafts\","
                + "\"companyUrl\":\"https://portal.markethub.example/store\",\"logo\":\"\","
                + "\"chat_status\":\"" + chatStatus + "\",\"hb_id\":\"" + hbId + "\",\"vendor_id\":\"vk-seller\"}";
    }

    /** Calls the JS bridge the way the portal page does. */
    static void handOff(SellerHomeScreen home, String json) {
        WebView web = (WebView) home.findViewById(R.id.webview01);
        ((JSCallFun) shadowOf(web).getJavascriptInterface("KitKatWebview")).getChatcredentialResp(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Toolbar toolbar(SellerHomeScreen home) {
        return (Toolbar) home.findViewById(R.id.toolbar);
    }

    static View chatButton(SellerHomeScreen home) {
        // The cast reaches getActionView on the support menu item; the clickable view is the
        // chat_layout inside that action view.
        return ((SupportMenuItem) toolbar(home).getMenu().findItem(R.id.action_chat)).getActionView()
                .findViewById(R.id.chat_layout);
    }

    /** The second child of Settings, the Disable / Enable Chat toggle. */
    static SubMenuVo chatToggle(ExpandableListView drawer) {
        // Group 7 is Settings and child 1 is the Disable/Enable Chat entry.
        return (SubMenuVo) drawer.getExpandableListAdapter().getChild(7, 1);
    }

    private static void clickChatToggle(ExpandableListView drawer) {
        // The group is expanded first because its children have flat positions only while
        // expanded; getFlatListPosition then turns the packed group and child pair into the list
        // position that performItemClick takes.
        drawer.expandGroup(7);
        drawer.performItemClick(null,
                drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(7, 1)), 0);
    }

    private static String text(SellerHomeScreen home, int id) {
        // The header fields are searched inside the drawer list, where the activity fills them
        // from the handed-off merchant.
        return ((TextView) home.findViewById(R.id.nav_left_drawer).findViewById(id)).getText().toString();
    }
}
