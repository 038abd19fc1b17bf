package com.soldelor.chat;

import static com.soldelor.chat.MainActivity1Test.row;
import static com.soldelor.chat.MainActivity1Test.text;
import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.soldelor.android.SoldeLorSDK;
import com.veldania.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {

    /** C6 and the README's example: an app's activity hosts the list; a tap opens the chat in its place. */
    @Test
    public void c6HostedListOpensTheChatInPlace() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        String annHb = TestSupport.unique("hb");
        ChatHostActivity host = Robolectric.buildActivity(ChatHostActivity.class,
                new Intent(app, ChatHostActivity.class).putExtra("profileId", annHb)).setup().get();
        waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        ChatPeer bob = new ChatPeer("Bob");
        bob.send(annHb, "Hello");
        ListView list = (ListView) host.findViewById(R.id.conversationList);
        waitFor("the conversation listed", () -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Ray", text(row(host, 0), R.id.contact_name));
        assertEquals("1", text(row(host, 0), R.id.counter));

        shadowOf(list).performItemClick(0);
        assertChatShown(host, bob.cId(annHb));

        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConversationScreen()).commitNow();
        ListView again = (ListView) host.findViewById(R.id.conversationList);
        again.getOnItemLongClickListener().onItemLongClick(again, row(host, 0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertChatShown(host, bob.cId(annHb));
    }

    private static void assertChatShown(ChatHostActivity host, String cId) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chat = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(chat), chat instanceof ChatListFragment);
        assertEquals(cId, chat.getArguments().getString("cId"));
        assertEquals("Bob Ray", MainActivity1Test.toolbar(host).getTitle());
        assertEquals("Hello", text(row(host, 0), R.id.message_text));
    }
}
