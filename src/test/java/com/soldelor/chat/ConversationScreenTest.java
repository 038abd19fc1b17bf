package com.soldelor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelor.android.SoldeLorSDK;
import com.veldania.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** C6 and the README's example: an app's activity hosts the list; a tap opens the chat in its place. */
    @Test
    public void c6HostedListOpensTheChatInPlace() throws Exception {
        String annHb = TestSupport.unique("hb");
        ChatHostActivity host = Robolectric.buildActivity(ChatHostActivity.class,
                new Intent(app, ChatHostActivity.class).putExtra("profileId", annHb)).setup().get();
        TestSupport.waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        ChatPeer bob = new ChatPeer("Bob");
        bob.send(annHb, "Hello", "chatp2p");
        ListView list = (ListView) host.findViewById(R.id.conversationList);
        TestSupport.waitFor("the conversation listed", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Ray", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.counter)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertChatShown(host, bob.cId(annHb));

        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConversationScreen()).commitNow();
        ListView again = (ListView) host.findViewById(R.id.conversationList);
        again.getOnItemLongClickListener().onItemLongClick(again, again.getAdapter().getView(0, null, again), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertChatShown(host, bob.cId(annHb));
    }

    private static void assertChatShown(ChatHostActivity host, String cId) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chat = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(chat), chat instanceof ChatListFragment);
        assertEquals(cId, chat.getArguments().getString("cId"));
        assertEquals("Bob Ray", ((Toolbar) chat.getView().findViewById(R.id.toolbar)).getTitle());
        ListView history = (ListView) chat.getView().findViewById(R.id.conversationList);
        View first = history.getAdapter().getView(0, null, history);
        assertEquals("Hello", ((TextView) first.findViewById(R.id.message_text)).getText().toString());
    }
}
