/*
 * Robolectric tests of the conversation list. The first test runs ConversationActivity against a
 * live chat registration: Bob sends through ChatPeer, and waitFor polls the SDK's conversation
 * data before the screen is checked for row contents, live updates, the tap and long-press menu,
 * and deletion. The second test gives ConversationAdapter three hand-built ConversationVO objects
 * and draws them into one recycled row, so each field a row shows must be set or cleared for every
 * position. Row and text lookups come from MainActivity1Test's static helpers.
 */
package com.soldelor.chat;

import static com.soldelor.chat.MainActivity1Test.row;
import static com.soldelor.chat.MainActivity1Test.text;
import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // Both messages come from the same customer, so the SDK must fold them into one
        // conversation with a count of two before any screen opens; without this wait the counter
        // check could see 1.
        waitFor("two messages", () -> sdk.getConversationData().size() == 1
                && sdk.getConversationData().get(0).getCount() == 2);

        // This first instance is set up and then fully destroyed, so the test can later check that
        // a destroyed screen's list is left alone when a message arrives.
        ActivityController<ConversationActivity> closed = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class)).setup();
        ListView closedList = (ListView) closed.get().findViewById(R.id.conversationList);
        Object shown = closedList.getAdapter();
        closed.pause().stop().destroy();
        // as the chat button of SellerHomeScreen starts it
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class)).setup().get();
        // Each row is built fresh from the adapter rather than read from the ListView, so the
        // checks see current data without a layout pass.
        View row = row(activity, 0);
        assertEquals("Bob Ray", text(row, R.id.contact_name));
        assertEquals("Ann Lee", text(row, R.id.biz_name));
        assertEquals("Still there?", text(row, R.id.last_msg));
        // The counter shows the conversation's message count: Bob has sent two, so it reads "2".
        assertEquals("2", text(row, R.id.counter));
        assertEquals(View.VISIBLE, row.findViewById(R.id.counter).getVisibility());
        bob.send(annHb, "Hello?");
        // A third message must update the open list in place, taking the counter from 2 to 3.
        waitFor("the new message listed", () -> "3".equals(text(row(activity, 0), R.id.counter)));
        // The destroyed screen's list must still hold the adapter it had before the message
        // arrived.
        assertSame(shown, closedList.getAdapter());

        ListView list = (ListView) activity.findViewById(R.id.conversationList);
        // A chat Intent must name MainActivity1, the business name, Ann's hbId and the id from
        // ChatPeer.cId, which is annHb + "_" + Bob's userId.
        List<String> chat = Arrays.asList(MainActivity1.class.getName(), "Ann Lee", annHb, bob.cId(annHb));
        shadowOf(list).performItemClick(0);
        assertEquals(chat, extras(shadowOf(activity).getNextStartedActivity()));
        // The long-press listener is called directly for position 0; its dialog has an open item
        // at index 0 and "Delete" at index 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(options).getItems()[1]);
        // Item 0 must start the same chat Intent as a plain tap.
        shadowOf(options).clickOnItem(0);
        assertEquals(chat, extras(shadowOf(activity).getNextStartedActivity()));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Delete empties the adapter at once, but the SDK's stored conversations empty only after
        // the delete is processed, hence the wait.
        assertEquals(0, list.getAdapter().getCount());
        waitFor("the conversation deleted", () -> sdk.getConversationData().isEmpty());
    }

    /** C6: a reused row shows only its own conversation, also one whose end user has an empty name. */
    @Test
    public void c6ReusedRowsShowOnlyTheirOwnConversation() {
        // This entry has direction "1", type "4", no end-user name and no last message; its
        // expected row shows only the biz name, so the adapter must clear the letter and message
        // left by position 0.
        ConversationVO shop = conversation("1", null, "4", null);
        shop.setBizName("Teapots");
        ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(), R.layout.recent_chat,
                Arrays.asList(conversation("0", "Bob Ray", "1", "Hello"), shop, conversation("0", "", "1", "Hi")));
        // Each later getView passes this same row back as convertView, so text left over from an
        // earlier position would fail the checks.
        View row = adapter.getView(0, null, null);
        assertEquals(Arrays.asList("B", "Bob Ray", "Hello"), shown(row));
        assertEquals(Arrays.asList("", "Teapots", ""), shown(adapter.getView(1, row, null)));
        // An empty end-user name must give an empty letter, where "Bob Ray" gave "B".
        assertEquals(Arrays.asList("", "", "Hi"), shown(adapter.getView(2, row, null)));
    }

    private static ConversationVO conversation(String direction, String endUserName, String msgType, String lastMsg) {
        ConversationVO conversation = new ConversationVO();
        conversation.setDirection(direction);
        conversation.setEndUserName(endUserName);
        conversation.setMsgType(msgType);
        conversation.setLastMsg(lastMsg);
        return conversation;
    }

    /** A conversation row's letter, contact name and last message. */
    private static List<String> shown(View row) {
        return Arrays.asList(text(row, R.id.profilePic), text(row, R.id.contact_name), text(row, R.id.last_msg));
    }

    /** What an Intent that opens a chat names: the screen, bName, bId and cId. */
    private static List<String> extras(Intent chat) {
        // A missing extra comes back as null, which makes the list comparison fail.
        return Arrays.asList(chat.getComponent().getClassName(), chat.getStringExtra("bName"),
                chat.getStringExtra("bId"), chat.getStringExtra("cId"));
    }
}
