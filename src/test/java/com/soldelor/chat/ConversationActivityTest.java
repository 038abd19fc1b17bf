package com.soldelor.chat;

import static com.soldelor.chat.MainActivity1Test.row;
import static com.soldelor.chat.MainActivity1Test.text;
import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soldelor.android.SoldeLorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Test
    public void c6ListsConversationsOpensAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String annHb = ChatPeer.initChat(app);
        ChatPeer bob = new ChatPeer("Bob");
        bob.send(annHb, "Hello");
        bob.send(annHb, "Still there?");
        SoldeLorSDK sdk = SoldeLorSDK.getInstance(app);
        waitFor("two messages", () -> sdk.getConversationData().size() == 1
                && sdk.getConversationData().get(0).getCount() == 2);

        // as the chat button of SellerHomeScreen starts it
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class)).setup().get();
        View row = row(activity, 0);
        assertEquals("Bob Ray", text(row, R.id.contact_name));
        assertEquals("Ann Lee", text(row, R.id.biz_name));
        assertEquals("Still there?", text(row, R.id.last_msg));
        assertEquals("2", text(row, R.id.counter));
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());
        bob.send(annHb, "Hello?");
        waitFor("the new message listed", () -> "3".equals(text(row(activity, 0), R.id.counter)));

        ListView list = (ListView) activity.findViewById(R.id.conversationList);
        List<String> chat = Arrays.asList(MainActivity1.class.getName(), "Ann Lee", annHb, bob.cId(annHb));
        shadowOf(list).performItemClick(0);
        assertEquals(chat, extras(shadowOf(activity).getNextStartedActivity()));
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(options).getItems()[1]);
        shadowOf(options).clickOnItem(0);
        assertEquals(chat, extras(shadowOf(activity).getNextStartedActivity()));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, list.getAdapter().getCount());
        waitFor("the conversation deleted", () -> sdk.getConversationData().isEmpty());
    }

    /** What an Intent that opens a chat names: the screen, bName, bId and cId. */
    private static List<String> extras(Intent chat) {
        return Arrays.asList(chat.getComponent().getClassName(), chat.getStringExtra("bName"),
                chat.getStringExtra("bId"), chat.getStringExtra("cId"));
    }
}
