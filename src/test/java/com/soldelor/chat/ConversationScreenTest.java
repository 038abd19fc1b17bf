/*
 * Robolectric tests of ConversationScreen, the fragment form of the conversation list. The first
 * test lets ChatHostActivity register the chat itself from a profileId extra. It then checks that
 * a tap replaces the list with a ChatListFragment for that conversation, and that a fresh
 * ConversationScreen follows new messages and opens the chat from its long-press menu. The second
 * test shows two conversations, lets a newer order be fetched but not yet drawn, and checks that
 * Delete removes the conversation drawn on the pressed row.
 */
package com.soldelor.chat;

import static com.soldelor.chat.MainActivity1Test.row;
import static com.soldelor.chat.MainActivity1Test.text;
import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
        // The host activity runs the SDK init itself here, so singletons are cleared directly
        // rather than through ChatPeer.initChat.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        String annHb = TestSupport.unique("hb");
        ChatHostActivity host = Robolectric.buildActivity(ChatHostActivity.class,
                new Intent(app, ChatHostActivity.class).putExtra("profileId", annHb)).setup().get();
        // Bob can message Ann only after her registration is verified.
        waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        ChatPeer bob = new ChatPeer("Bob");
        bob.send(annHb, "Hello");
        ListView list = (ListView) host.findViewById(R.id.conversationList);
        waitFor("the conversation listed", () -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Ray", text(row(host, 0), R.id.contact_name));
        assertEquals("1", text(row(host, 0), R.id.counter));

        // A tap swaps the host's content for the chat; assertChatShown idles the looper so that
        // transaction has run.
        shadowOf(list).performItemClick(0);
        assertChatShown(host, bob.cId(annHb));
        // This adapter belongs to the list view that has just been replaced; it is kept to check
        // that the new message leaves it alone.
        Object shown = list.getAdapter();

        // commitNow adds a new ConversationScreen synchronously, so its list can be found on the
        // next line.
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConversationScreen()).commitNow();
        ListView again = (ListView) host.findViewById(R.id.conversationList);
        bob.send(annHb, "Still there?");
        waitFor("the new message listed", () -> "Still there?".equals(text(row(host, 0), R.id.last_msg)));
        // The replaced list must keep its earlier adapter, so that only the live screen reacts.
        assertSame(shown, list.getAdapter());
        again.getOnItemLongClickListener().onItemLongClick(again, row(host, 0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertChatShown(host, bob.cId(annHb));
    }

    /** C6: a long-press Delete removes the conversation on that row, also while a newer list waits to be shown. */
    @Test
    public void c6DeletesTheConversationOnTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String annHb = ChatPeer.initChat(app);
        SoldeLorSDK sdk = SoldeLorSDK.getInstance(app);
        ChatPeer bob = new ChatPeer("Bob");
        ChatPeer cat = new ChatPeer("Cat");
        bob.send(annHb, "Hello");
        // Waiting after each send fixes the order: Cat's conversation is newer, so it is listed
        // first.
        waitFor("Bob's chat", () -> sdk.getConversationData().size() == 1);
        cat.send(annHb, "Hi");
        waitFor("Cat's chat", () -> sdk.getConversationData().size() == 2);
        ConversationScreen screen = new ConversationScreen();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertEquals("Cat Ray", text(row(host, 0), R.id.contact_name));

        // This makes Bob's conversation the newest, so the fetched list puts Bob first while the
        // screen still draws Cat at position 0.
        bob.send(annHb, "Still there?");
        // the screen has fetched the new order; showing it still waits on the main thread
        for (int i = 0; i < 400 && !"Bob Ray".equals(screen.listConversationVO.get(0).getEndUserName()); i++) {
            Thread.sleep(25);
        }
        ListView list = (ListView) host.findViewById(R.id.conversationList);
        // The row for position 0 is built from the adapter, so it is Cat's row as drawn.
        list.getOnItemLongClickListener().onItemLongClick(list, row(host, 0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // One conversation must remain and it must be Bob's, so Delete follows the drawn row (Cat)
        // rather than the fetched order (Bob first).
        waitFor("a conversation deleted", () -> sdk.getConversationData().size() == 1);
        assertEquals(bob.cId(annHb), sdk.getConversationData().get(0).getcId());
    }

    /**
     * Idles the main looper so pending fragment transactions and list updates have run, then
     * expects a ChatListFragment whose arguments hold cId, Bob's name as the toolbar title, and
     * "Hello" in the first message row.
     */
    private static void assertChatShown(ChatHostActivity host, String cId) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chat = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(chat), chat instanceof ChatListFragment);
        assertEquals(cId, chat.getArguments().getString("cId"));
        assertEquals("Bob Ray", MainActivity1Test.toolbar(host).getTitle());
        assertEquals("Hello", text(row(host, 0), R.id.message_text));
    }
}
