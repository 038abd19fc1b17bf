package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.veldania.TestSupport;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from TestSupport.reset(), so no merchant, token or chat state carries over
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableChatScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // S8: with chat disabled ("3") the chat button opens EnableChatScreen; its button enables chat on
    // the server (no token yet: the server's "403" brings a new token and a retry) and
    // SellerHomeScreen.enableChat rebuilds the drawer with Disable Chat.
    @Test
    public void s8EnableChatTurnsChatOnAndRebuildsDrawer() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        // Chat status "3" means chat is off, so the drawer offers Enable Chat before the click.
        SellerHomeScreenTest.handOff(home, SellerHomeScreenTest.merchant(
                TestSupport.unique("m"), TestSupport.unique("hb"), "3"));
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.nav_left_drawer);
        assertEquals("Enable Chat", SellerHomeScreenTest.chatToggle(drawer).getTitle());

        SellerHomeScreenTest.chatButton(home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        EnableChatScreen screen = Robolectric.buildActivity(EnableChatScreen.class, intent).setup().get();
        screen.findViewById(R.id.enable_chat_button).performClick();

        // The enable request and its retry after "403" finish later, and the screen finishes only
        // after success, so the test polls for isFinishing.
        TestSupport.waitFor("chat enabled", screen::isFinishing);
        // "1" is the chat-on status; the drawer title below depends on it.
        assertEquals("1", SellerPref.getInstance(app).getChatStatus());
        assertEquals("Chat enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Disable Chat", SellerHomeScreenTest.chatToggle(drawer).getTitle());
    }

    // S8: when the server refuses the token and gives no new one (no merchant id stored), the
    // screen says that chat could not be enabled.
    @Test
    public void s8EnableChatWithoutNewTokenShowsError() {
        // No handOff here, so no merchant id is stored and the server's "403" answer brings no new
        // token.
        EnableChatScreen screen = Robolectric.buildActivity(EnableChatScreen.class).setup().get();
        screen.findViewById(R.id.enable_chat_button).performClick();

        TestSupport.waitFor("error toast",
                () -> "Could not enable chat, try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
