package com.soldelor.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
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
public class ConversationActivityTest {
    private Application app;
    private String annHb;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        annHb = ChatPeer.initChat(app);
    }

    @Test
    public void c6ListsConversationsOpensAndDeletes() throws Exception {
        ChatPeer bob = new ChatPeer("Bob");
        bob.send(annHb, "Hello", "chatp2p");
        bob.send(annHb, "Still there?", "chatp2p");
        SoldeLorSDK sdk = SoldeLorSDK.getInstance(app);
        TestSupport.waitFor("two messages", () -> sdk.getConversationData().size() == 1
                && sdk.getConversationData().get(0).getCount() == 2);

        // the chat button of SellerHomeScreen starts it so
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.conversationList);
        View row = row(list);
        assertEquals("Bob Ray", text(row, R.id.contact_name));
        assertEquals("Ann Lee", text(row, R.id.biz_name));
        assertEquals("Still there?", text(row, R.id.last_msg));
        assertEquals("2", text(row, R.id.counter));
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());

        bob.send(annHb, "Hello?", "chatp2p");
        TestSupport.waitFor("the new message listed", () -> "3".equals(text(row(list), R.id.counter)));

        shadowOf(list).performItemClick(0);
        assertChatStarted(activity, bob);

        list.getOnItemLongClickListener().onItemLongClick(list, row(list), 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(options).getItems()[1]);
        shadowOf(options).clickOnItem(0);
        assertChatStarted(activity, bob);

        list.getOnItemLongClickListener().onItemLongClick(list, row(list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, list.getAdapter().getCount());
        TestSupport.waitFor("the conversation deleted", () -> sdk.getConversationData().isEmpty());
    }

    private void assertChatStarted(ConversationActivity activity, ChatPeer bob) {
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ann Lee", chat.getStringExtra("bName"));
        assertEquals(annHb, chat.getStringExtra("bId"));
        assertEquals(bob.cId(annHb), chat.getStringExtra("cId"));
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
