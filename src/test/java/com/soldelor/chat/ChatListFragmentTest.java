/*
 * Robolectric tests for the chat list, run once as a fragment inside a plain AppCompatActivity and
 * once as MainActivity1 started with the same extras. Each test initialises chat through ChatPeer
 * and creates a peer business. It then waits for the toolbar subtitle, which appears once the
 * representative lookup is done. Messages are then read back from getStreamMessagesDB for
 * conversation id business hbId, "_", user id. The first test checks that the product card and
 * prefilled message go out once and that send needs text. The second checks that an echo from
 * another conversation leaves an empty hosted list empty.
 */
package com.soldelor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    /**
     * The Robolectric application, used as the context for the SDK, the intents and the message
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** C7: a chat about a product finds the representative, then sends the card once; hosted and as MainActivity1. */
    @Test
    public void c7SendsTheProductCardOnceAfterTheLookup() throws Exception {
        ChatPeer.initChat(app);
        ChatPeer bob = new ChatPeer("Bob");
        ChatListFragment hosted = new ChatListFragment();
        hosted.setArguments(aboutTheTeapot(bob));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is non-null when talk is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();
        talk(bob, hosted.getView());

        ChatPeer cat = new ChatPeer("Cat");
        Intent intent = new Intent(app, MainActivity1.class).putExtras(aboutTheTeapot(cat));
        // The same arguments travel as intent extras, and the decor view lets talk find the same
        // view ids inside the activity.
        talk(cat, Robolectric.buildActivity(MainActivity1.class, intent).setup().get().getWindow().getDecorView());
    }

    /** C7: a hosted chat without messages keeps its empty list when another chat's own message is echoed (50005). */
    @Test
    public void c7EmptyHostedChatKeepsItsListWhenAnotherChatIsEchoed() throws Exception {
        ChatPeer.initChat(app);
        ChatPeer bob = new ChatPeer("Bob");
        Bundle args = new Bundle();
        // There is no "message" or "product_info" here, so this chat has nothing to send on its
        // own and its list should stay empty.
        args.putString("bId", bob.hbId);
        args.putString("bName", "Teapots");
        ChatListFragment hosted = new ChatListFragment();
        hosted.setArguments(args);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();
        Toolbar toolbar = (Toolbar) hosted.getView().findViewById(R.id.toolbar);
        // The subtitle, the name followed by " on chat", is the signal that the representative
        // lookup has finished.
        com.veldania.TestSupport.waitFor("the representative", () -> "Bob on chat".equals(String.valueOf(toolbar.getSubtitle())));

        // A synchronized list, because the observer adds to it while waitFor reads it.
        List<Object> echoed = Collections.synchronizedList(new ArrayList<>());
        // Records the first argument of each callback for id 50005.
        CallBackCenter.getInstance().addObserver((CallBackCenter.CallBackCenterDelegate) (id, item) -> echoed.add(item[0]), 50005);
        ChatPeer cat = new ChatPeer("Cat");
        // The conversation id is built the same way as cId in talk, but for the other peer, so the
        // echo belongs to a different chat.
        SoldeLorSDK.getInstance(app).sendMessage(cat.hbId + "_" + SoldeLorSDK.getUserId(), "Hello", cat.userId,
                cat.hbId, "0", "Pots", "Cat", "2-1");
        com.veldania.TestSupport.waitFor("the echo", () -> !echoed.isEmpty());
        // Runs any main-thread work posted by the echo before the list count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) hosted.getView().findViewById(R.id.conversationList);
        // Zero items means the other chat's message was not added to this hosted list.
        assertEquals(0, list.getAdapter().getCount());
    }

    private static Bundle aboutTheTeapot(ChatPeer business) {
        Bundle args = new Bundle();
        args.putString("bId", business.hbId);
        args.putString("bName", "Teapots");
        args.putString("message", "Is it in stock?");
        // This JSON product info is what goes out as the card message.
        args.putString("product_info", "{\"product_id\":\"p7\",\"product_name\":\"Teapot\",\"product_price\":\"12\"}");
        return args;
    }

    private void talk(ChatPeer business, View screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertEquals("Teapots", toolbar.getTitle());
        String subtitle = business.name + " on chat";
        com.veldania.TestSupport.waitFor("the representative", () -> subtitle.equals(String.valueOf(toolbar.getSubtitle())));
        // Advances the main looper two seconds so that delayed sends posted after the lookup run
        // before the store is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String cId = business.hbId + "_" + SoldeLorSDK.getUserId();
        // The card comes first, then the prefilled message, each exactly once.
        assertEquals("[card, Is it in stock?]", sent(cId));

        View send = screen.findViewById(R.id.sendButton);
        // Send stays disabled while the input is empty, and typing text enables it.
        assertFalse(send.isEnabled());
        ((EditText) screen.findViewById(R.id.messageInput)).setText("Blue, please");
        assertTrue(send.isEnabled());
        send.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the typed message is appended, so the card and the first message were not sent
        // again.
        assertEquals("[card, Is it in stock?, Blue, please]", sent(cId));
    }

    private String sent(String cId) {
        List<String> sent = new ArrayList<>();
        for (ConversationItem item : SoldeLorSDK.getInstance(app).getStreamMessagesDB(cId)) {
            // Items of type "2-6" are listed as "card", and all others by their message text, so
            // the result can be compared as one string.
            sent.add("2-6".equals(item.getMsgType()) ? "card" : item.getMessage());
        }
        return sent.toString();
    }
}
