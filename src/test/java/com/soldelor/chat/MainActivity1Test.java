/*
 * Robolectric tests of MainActivity1, the single-chat screen, each run against a fresh
 * registration for Ann and a customer Bob made in setUp. They cover history and sending with the
 * waiting, sent and delivered icons; looking up a business, with retry dialogs when that fails;
 * locking the compose bar when the other side leaves; attaching a picture through
 * AddCaptionScreen; and incoming 2-1-b texts reaching both MainActivity1 and a hosted
 * ChatListFragment. Server pushes are imitated by passing a hand-built frame to the SDK's
 * tcpConnectionReceivedData. The static open, toolbar, row and text helpers are shared with the
 * other chat tests.
 */
package com.soldelor.chat;

import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    private Application app;
    private String annHb;
    private ChatPeer bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        annHb = ChatPeer.initChat(app);
        bob = new ChatPeer("Bob");
    }

    @Test
    public void c7ShowsHistoryAndSendsWithStatusIcons() throws Exception {
        MainActivity1 chat = openAfterHello();
        assertEquals("Bob Ray", toolbar(chat).getTitle());
        // Bob's incoming row has no sent_icon view at all.
        assertNull(row(chat, 0).findViewById(R.id.sent_icon));
        assertEquals("Hello", text(row(chat, 0), R.id.message_text));

        View send = chat.findViewById(R.id.sendButton);
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        // The send button stays disabled for empty or whitespace-only input, so "  " must not
        // enable it.
        assertFalse(send.isEnabled());
        input.setText("  ");
        assertFalse(send.isEnabled());
        input.setText("Hi Bob");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending clears the input and lists the message at once with its waiting icon, before the
        // server answers.
        assertEquals("", input.getText().toString());
        assertEquals("Hi Bob", text(row(chat, 1), R.id.message_text));
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.waiting_icon).getVisibility());
        waitFor("sent", () -> row(chat, 1).findViewById(R.id.sent_icon).getVisibility() == View.VISIBLE);
        // Connecting Bob's socket lets the server deliver the waiting message and tell its sender;
        // try-with-resources closes the socket after the check.
        try (Socket bobOnline = bob.connect()) {
            waitFor("delivered",
                    () -> row(chat, 1).findViewById(R.id.delivered_icon).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void c7LooksUpTheRepresentativeOrOffersARetry() throws Exception {
        // nobody is a fresh id that no business uses, so the representative lookup fails and a
        // retry is offered.
        String userId = SoldeLorSDK.getUserId();
        String nobody = TestSupport.unique("nb");
        MainActivity1 lost = open("Gone shop", nobody, nobody + "_" + userId);
        waitFor("the retry offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to retry ?", shadowOf(retry).getMessage());
        // Retrying fails again, so a new dialog with the same message must appear, which is why it
        // must differ from retry.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the retry offered again", () -> ShadowAlertDialog.getLatestAlertDialog() != retry
                && "Do you want to retry ?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The negative button gives up; idling the looper lets the screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFinishing());

        // Bob's hbId is registered, so the lookup succeeds and the subtitle becomes his first name
        // + " on chat", here "Bob on chat".
        MainActivity1 chat = open("Bob's shop", bob.hbId, bob.hbId + "_" + userId);
        // Read right after open, the latest dialog is the progress dialog, which must be hidden
        // once the representative is shown.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog(); // shown after the retry offer
        assertEquals("Bob's shop", toolbar(chat).getTitle());
        waitFor("the representative", () -> "Bob on chat".equals(String.valueOf(toolbar(chat).getSubtitle())));
        assertFalse(wait.isShowing());
    }

    @Test
    public void c7LocksTheComposeBarWhenTheOtherSideLeft() throws Exception {
        MainActivity1 chat = openAfterHello();
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        assertTrue(input.isEnabled());
        // the socket frame of Bob's leaving (minfo "1"), which the stand-in server never sends
        String frame = String.format("{'dtc':2,'c':{'id':'%s','cmi':'%1$s','cId':'%s','ty':'2-1','t':'Bye','son':'1',"
                + "'s':{'id':'%s'},'biz':{'bId':'%s'},'mInfo':'1'}}!@&$ABCD%s=", TestSupport.unique("L"),
                bob.cId(annHb), bob.userId, annHb, SoldeLorSDK.getUserId());
        // Passes the frame to the SDK with a null connection; in the format string %1$s repeats
        // the first argument, so the message id and cmi are the same unique value.
        SoldeLorSDK.getInstance(app).tcpConnectionReceivedData(null, ByteBuffer.wrap(frame.getBytes("UTF-8")));
        // The open screen locks the bar as soon as the frame is received, with the hint "user has
        // left the conversation".
        waitFor("the bar locked", () -> !input.isEnabled());
        assertEquals("user has left the conversation", input.getHint().toString());

        // A screen opened afterwards reads the stored leave state and disables input and send,
        // with a different hint.
        MainActivity1 again = open("Ann Lee", annHb, bob.cId(annHb));
        EditText locked = (EditText) again.findViewById(R.id.messageInput);
        assertFalse(locked.isEnabled());
        assertFalse(again.findViewById(R.id.sendButton).isEnabled());
        assertEquals("Consumer left the conversation", locked.getHint().toString());
        // Attach on a locked chat must request no permission.
        shadowOf(again).clickMenuItem(R.id.attach_menu);
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** C7 attach, C9 local file: the picture comes back from AddCaptionScreen and opens full size from its row. */
    @Test
    public void c7AttachSendsAPictureThatOpensFullView() throws Exception {
        MainActivity1 chat = openAfterHello();
        shadowOf(chat).clickMenuItem(R.id.attach_menu);
        // Grants all three requested permissions (0 is PERMISSION_GRANTED) for request code 200,
        // which opens the source chooser.
        chat.onRequestPermissionsResult(200, shadowOf(chat).getLastRequestedPermission().requestedPermissions, new int[] {0, 0, 0});
        // Item 1 of the chooser starts AddCaptionScreen for a result, passing position 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(AddCaptionScreen.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(1, gallery.intent.getIntExtra("position", -1));

        // The result carries parallel lists matched by index: picture paths under "data" and
        // captions under "caps".
        Intent picked = new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(ChatPeer.jpeg(null))))
                .putStringArrayListExtra("caps", new ArrayList<>(Arrays.asList("Our shop")));
        // The result goes to the screen for the Intent started above; the picture row is listed at
        // position 1 before its upload finishes.
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        assertEquals("Our shop", text(row(chat, 1), R.id.message_text));
        row(chat, 1).findViewById(R.id.chat_photo_image).performClick();
        FullViewScreen full = Robolectric.buildActivity(FullViewScreen.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Our shop", text(full.getWindow().getDecorView(), R.id.captionTxt));
        waitFor("the picture shown", () -> FullViewScreenTest.shownWidth(full) == 24);
        waitFor("uploaded", () -> row(chat, 1).findViewById(R.id.sent_icon).getVisibility() == View.VISIBLE);
    }

    /** C7: a received text of type 2-1-b shows in MainActivity1 and the hosted ChatListFragment; a closed chat takes no more. */
    @Test
    public void c7Shows21bTextsAndAClosedChatTakesNoMore() throws Exception {
        MainActivity1 chat = openAfterHello();
        // A second MainActivity1 for the same chat is set up and destroyed, to check later that a
        // destroyed screen takes no more messages.
        ActivityController<MainActivity1> closed = Robolectric.buildActivity(MainActivity1.class, chat.getIntent()).setup();
        closed.pause().stop().destroy();
        Bundle args = new Bundle();
        args.putString("bId", annHb);
        args.putString("cId", bob.cId(annHb));
        ChatListFragment hosted = new ChatListFragment();
        hosted.setArguments(args);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment reads bId and cId from its arguments.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();

        String frame = String.format("{'dtc':2,'c':{'id':'%s','cmi':'%1$s','cId':'%s','ty':'2-1-b','t':'Open till 8','son':'1',"
                + "'s':{'id':'%s'},'biz':{'bId':'%s'}}}!@&$ABCD%s=", TestSupport.unique("T"),
                bob.cId(annHb), bob.userId, annHb, SoldeLorSDK.getUserId());
        // This 2-1-b text must reach both the open MainActivity1 and the hosted fragment.
        SoldeLorSDK.getInstance(app).tcpConnectionReceivedData(null, ByteBuffer.wrap(frame.getBytes("UTF-8")));
        waitFor("the message listed", () -> hosted.mListAdapter.getCount() == 2);
        assertEquals("Open till 8", text(row(host, 1), R.id.message_text));
        assertEquals("Open till 8", text(row(chat, 1), R.id.message_text));
        // The destroyed screen still holds only "Hello".
        assertEquals(1, closed.get().mListAdapter.getCount());
        MainActivity1 reopened = Robolectric.buildActivity(MainActivity1.class, chat.getIntent()).setup().get();
        // A screen opened afterwards loads both messages from storage; their order is not fixed,
        // so sets are compared.
        waitFor("the stored message", () -> reopened.mListAdapter.getCount() == 2);
        assertEquals(java.util.Set.of("Hello", "Open till 8"), java.util.Set.of(text(row(reopened, 0), R.id.message_text),
                text(row(reopened, 1), R.id.message_text)));
    }

    /**
     * Waiting for one listed conversation makes sure the chat opens with "Hello" as its history at
     * row 0.
     */
    private MainActivity1 openAfterHello() throws Exception {
        bob.send(annHb, "Hello");
        waitFor("Bob's message", () -> SoldeLorSDK.getInstance(app).getConversationData().size() == 1);
        return open("Ann Lee", annHb, bob.cId(annHb));
    }

    /** Started as ConversationActivity (and a push) starts it. */
    static MainActivity1 open(String bName, String bId, String cId) {
        // bName, bId and cId are the extras the chat screen reads; setup takes it through to
        // resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class)
                .putExtra("bName", bName).putExtra("bId", bId).putExtra("cId", cId);
        return Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
    }

    static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /**
     * Every screen tested here, chat screens included, keeps its list under R.id.conversationList;
     * the row is built fresh with a null convertView.
     */
    static View row(android.app.Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.conversationList);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The id must name a TextView in the row; findViewById returns null otherwise, and the call
     * throws.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
