/*
 * Drives SoldeLorSDK as an app would, under Robolectric, against a chat server reached over HTTP
 * at CHAT and over a socket on local port 8765. Results are checked through notification ids
 * posted to CallBackCenter, broadcasts caught by a receiver or listed by the Robolectric shadow,
 * rows in the ChatDbConnector tables, and lines in the server's log file. A Peer plays the other
 * user by registering over HTTP and reading its own socket. Most tests start with init for a fresh
 * profile, so ids from earlier runs do not match their queries. Waits poll through
 * TestSupport.waitFor.
 */
package com.soldelor.android;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.mediaqueue.MultiMediaMsgConsumer;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.MyMessage;
import com.veldania.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat library as an app drives it, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class SoldeLorSDKTest {
    private static final String CHAT = "http://chat.example";
    private static final String VENDOR = "vk-seller";
    /**
     * Port 1 on the loopback is expected to refuse connections, so posts to this url fail at once.
     * Tests put it in as the post url to force failed sends.
     */
    private static final String CLOSED = "http://127.0.0.1:1/rest/message";
    /**
     * Log file of the chat server. Tests read it to see what the server received and did.
     */
    private static final File LOG = new File("stubs/run/chat.log");

    /**
     * Each entry is {notification id, first argument}. SDK threads add to it, so the list is
     * synchronized.
     */
    private final List<Object[]> posted = Collections.synchronizedList(new ArrayList<>());
    /**
     * Intents caught by the receiver registered in setUp for "newMessage" and "messageUpdate".
     */
    private final List<Intent> received = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private SoldeLorSDK sdk;
    /**
     * Length of the log at setUp. log() returns only the text after it, so lines from earlier
     * tests are never counted.
     */
    private long logStart;
    /**
     * Business id of the current profile, set by each init; me is the chat user id the SDK got for
     * it.
     */
    private String hb;
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Only args[0] is kept. Tests cast it to ConversationItem or compare it with a string.
        CallBackCenter.CallBackCenterDelegate observer = (id, args) -> posted.add(new Object[] {id, args[0]});
        // Only these six ids are observed, so posted(id) for any other id is always empty.
        for (int id : new int[] {50004, 50005, 50008, 50009, 50010, 50011}) {
            CallBackCenter.getInstance().addObserver(observer, id);
        }
        IntentFilter filter = new IntentFilter("newMessage");
        filter.addAction("messageUpdate");
        // A filter without categories matches only intents that carry none. Adding
        // CATEGORY_DEFAULT lets it also match intents sent with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Robolectric gives ordered broadcasts sent from several threads one pending
                // result of the receiver; taking it keeps the shadow from finishing it twice
                goAsync();
                received.add(intent);
            }
        }, filter);
        logStart = LOG.length();
        // Taken after the observers and the receiver are in place, so nothing the SDK posts or
        // sends from here on is missed.
        sdk = SoldeLorSDK.getInstance(app);
    }

    @Test
    public void c1InitRegistersStoresSessionConnectsAndReconnects() throws Exception {
        init();
        // After init the SDK is verified and holds a token, and its urls are expected to be
        // derived from the registration reply.
        assertTrue(sdk.getIsVerified());
        assertFalse(SoldeLorSDK.getAuthToken().isEmpty());
        assertEquals(CHAT + "/media/", SoldeLorSDK.getMediaBaseUrl());
        assertEquals(CHAT + "/rest/lb", SoldeLorSDK.getLoadBalanceApi());
        assertEquals(CHAT + "/rest/message/text", sdk.sharedPreference.getString("msgPostUrl", null));
        // the authenticated socket carries what the server sends
        Peer peer = new Peer("hbP");
        // The message goes to the server over HTTP. It arriving as a 50004 shows that the SDK's
        // authenticated socket receives pushes.
        peer.send(me, hb + "_" + peer.id, hb, "are you there?");
        waitPosted(50004, i -> "are you there?".equals(((ConversationItem) i).getMessage()));

        // the server drops the socket; the app asks the load balancer for the address and reconnects
        SoldeLorSDK.setSocketPort(1);
        // The port was set to 1 just before, so the socket can only come back on 8765 if the
        // reconnect asks the load balancer again.
        dropSocket();
        assertEquals(8765, SoldeLorSDK.getSocketPort());

        // the same profile again keeps the tables, another profile drops them
        new ChatDbConnector(app).setAdminId("c1_kept", "7", "1");
        // Re-init with the same hb. The row inserted under "c1_kept" just before must survive, and
        // a second 50008 marks this init as finished.
        sdk.init(app, VENDOR, hb, "Asha", "Rao", null, null);
        TestSupport.waitFor("second init", () -> posted(50008).size() == 2 && sdk.getIsVerified());
        assertEquals(1, count("recentChat", "cid = 'c1_kept'"));
        String first = me;
        // init picks a new unique hb, giving a new user id, after which both tables are expected
        // to be empty.
        init();
        assertNotEquals(first, me);
        // A where of "1" counts every row.
        assertEquals(0, count("recentChat", "1") + count("Messages", "1"));
    }

    @Test
    public void c1RegistrationErrorIsReportedAndTriedThreeTimes() {
        // A blank vendor key makes registration fail. The SDK is expected to try three times,
        // report each failure as 50009 with the server's message, and never post 50008.
        sdk.init(app, " ", TestSupport.unique("hb"), "Asha", "Rao", null, null);
        TestSupport.waitFor("three tries", () -> posted(50009).size() == 3);
        assertEquals(Collections.nCopies(3, "vendorKey is missing"), posted(50009));
        assertFalse(sdk.getIsVerified());
        assertTrue(posted(50008).isEmpty());
    }

    @Test
    public void c2ReceivesSplitFramesStoresAndReportsMessages() throws Exception {
        init();
        Peer peer = new Peer("hbP");
        // Opens the peer's own socket, so chat() can read the frames the server pushes to it.
        peer.connect();
        String cid = hb + "_" + peer.id;
        // a picture from the other side: Messages, recentChat and media rows, 50004, "newMessage"
        JSONObject sent = peer.sendPicture(me, cid, hb, jpeg());
        ConversationItem item = (ConversationItem) waitPosted(50004, i -> cid.equals(((ConversationItem) i).getcId()));
        // In these tests a picture carries type "2-2", a text "2-1" and a product card "2-6".
        assertEquals("2-2", item.getMsgType());
        assertEquals(peer.id, item.getSrcId());
        assertEquals(1, item.getCount());
        String mUrl = sent.getJSONArray("mel").getJSONObject(0).getString("mUrl");
        assertEquals(mUrl, item.getMel().get(0).getmUrl());
        // A received picture is stored with "Media" as its text and status -1.
        assertEquals("Media", value("select msg from Messages where msgId = ? and status = -1", item.getMsgId()));
        assertEquals(peer.id, value("select endUserId from recentChat where cid = ? and count = 1", cid));
        assertEquals(mUrl, value("select fileId from media where cid = ?", cid));
        TestSupport.waitFor("newMessage", () -> broadcast("newMessage", cid) != null);

        // two frames in one read, the second cut in two
        String first = frame(cid, "one"), second = frame(cid, "two");
        // Each frame ends with the delimiter, then me, then "=". Feeding two frames in one buffer
        // and cutting inside the second checks that the SDK keeps a partial tail until the rest
        // arrives.
        String data = first + "!@&$ABCD" + me + "=" + second + "!@&$ABCD" + me + "=";
        // Example: with a 200-character second frame and a 20-character delimiter, the cut falls
        // 100 characters before the end. The second feed then holds the delimiter plus the frame's
        // last 80 characters.
        int cut = data.length() - second.length() / 2;
        feed(data.substring(0, cut));
        feed(data.substring(cut));
        TestSupport.waitFor("both frames", () -> count("Messages", "msg in ('one', 'two')") == 2);

        // the echo of an own message updates it (50005, "messageUpdate"); dtc 4 marks it delivered
        sdk.sendMessage(cid, "thanks", peer.id, hb, "0", "Shop", "Pia", "2-1");
        // lmi holds the client message id that status() looks up.
        String cmi = lmi("msg = 'thanks'");
        ConversationItem echo = (ConversationItem) waitPosted(50005, i -> cid.equals(((ConversationItem) i).getcId()));
        TestSupport.waitFor("messageUpdate", () -> broadcast("messageUpdate", cid) != null);
        assertEquals(echo.getMsgId(), broadcast("messageUpdate", cid).getStringExtra("msgId"));
        waitPosted(50010, i -> echo.getMsgId().equals(((ConversationItem) i).getMsgId()));
        TestSupport.waitFor("status 2", () -> "2".equals(status(cmi)));

        // a conversation whose first message comes already read counts the next unread one
        String seen = hb + "_seen";
        // The replace flips rs to "1", so this first frame arrives already read. A count of 1
        // after the next frame shows only the unread one was counted.
        feed(frame(seen, "read").replace("\"rs\":\"0\"", "\"rs\":\"1\"") + "!@&$ABCD" + me + "=");
        feed(frame(seen, "unread") + "!@&$ABCD" + me + "=");
        assertEquals(1, count("recentChat", "cid = '" + seen + "' and count = 1"));

        // dtc 0 is answered with ack0
        feed("{\"dt\":\"ack\",\"dtc\":0}!@&$ABCD" + me + "=");
        TestSupport.waitFor("ack0", () -> log().contains("ack0 from " + me + ","));
    }

    @Test
    public void c3SendsTextProductCardsAndBroadcasts() throws Exception {
        init();
        Peer peer = new Peer("hbP");
        peer.connect();
        Peer other = new Peer("hbO");
        String cid = hb + "_" + peer.id;
        // without the socket the answer of the post alone sets status 1
        sdk.breakConnection();
        sdk.sendMessage(cid, "hello", peer.id, hb, "0", "Shop", "Pia", "2-1");
        // Read right after the call without waiting, so 50011 is expected to be posted during
        // sendMessage, at status 0.
        ConversationItem text = (ConversationItem) posted(50011).get(0);
        assertEquals(0, text.getStatus());
        assertEquals("hello", text.getMessage());
        TestSupport.waitFor("status 1", () -> "1".equals(status(lmi("msg = 'hello'"))));
        TestSupport.waitFor("text at the peer", () -> peer.chat("t", "hello") != null);

        String product = "{\"product_id\":\"p7\",\"product_name\":\"Lamp\",\"product_price\":\"499\"}";
        // The product JSON goes as the text with type 2-6. The SDK is expected to parse it into
        // the item's pd and to store recentChat.msgType "3" with the product id.
        sdk.sendMessage(cid, product, peer.id, hb, "0", "Shop", "Pia", "2-6");
        ConversationItem card = (ConversationItem) posted(50011).get(1);
        assertEquals("Lamp", card.getPd().getProduct_name());
        assertEquals("3", value("select msgType from recentChat where cid = ? and productId = 'p7'", cid));
        TestSupport.waitFor("card at the peer", () -> peer.chat("t", product) != null);
        assertEquals("2-6", peer.chat("t", product).getString("ty"));
        TestSupport.waitFor("card status 1", () -> "1".equals(status(lmi("msgType = '2-6'"))));

        // one message to several recipients: one row each
        String cmi = "A" + me + "_" + System.nanoTime();
        sdk.sendMessage(GsonContextLoader.getGsonContext().fromJson(new JSONObject()
                .put("token", SoldeLorSDK.getAuthToken()).put("sId", me).put("cmi", cmi)
                .put("cId", hb + "_all").put("bId", hb).put("message", "sale today").put("cmType", "chatp2pt")
                .put("recepient", new JSONArray().put(peer.id).put(other.id)).toString(), MyMessage.class));
        TestSupport.waitFor("a row per recipient", () -> count("Messages", "msg = 'sale today'") == 2);
        assertEquals(2, count("Messages", "lmi in ('" + cmi + peer.id + "', '" + cmi + other.id + "')"));

        // a failed post stays at status 0 and is queued
        sdk.sharedPreference.edit().putString("msgPostUrl", CLOSED).commit();
        sdk.sendMessage(cid, "lost", peer.id, hb, "0", "Shop", "Pia", "2-1");
        String lost = lmi("msg = 'lost'");
        TestSupport.waitFor("queued", () -> sdk.messageQueue.stream().anyMatch(m -> lost.equals(m.getCmi())));
        assertEquals("0", status(lost));
    }

    @Test
    public void c4SendsPictureUploadedInBackground() throws Exception {
        init();
        Peer peer = new Peer("hbP");
        peer.connect();
        String cid = hb + "_" + peer.id;
        File jpeg = jpeg();
        ArrayList<String> paths = list(jpeg.getPath()), captions = list("my lamp");
        // jpeg() makes a new file on each call, so the two pictures are separate files with their
        // own captions.
        paths.add(jpeg().getPath());
        captions.add("its box");
        sdk.sendMedia(cid, peer.id, hb, "0", "Shop", "Pia", paths, captions);
        ConversationItem item = (ConversationItem) posted(50011).get(0);
        assertEquals("2-2", item.getMsgType());
        assertEquals(0, item.getStatus());
        String cmi = lmi("msgType = '2-2'");
        assertEquals(jpeg.getPath(), value("select localPath from media where localMsgId = ? and caption = 'my lamp'", cmi));

        // Status 1 in MultiMediaMsgConsumer's broadcast marks the finished upload.
        TestSupport.waitFor("upload status", () -> uploadStatus(cmi, 1));
        TestSupport.waitFor("picture at the peer", () -> peer.chat("cmi", cmi) != null);
        JSONObject chat = peer.chat("cmi", cmi);
        assertEquals("my lamp", chat.getJSONArray("cpn").getString(0));
        JSONObject mel = chat.getJSONArray("mel").getJSONObject(0);
        // Fetches the uploaded file from mBUrl plus mUrl and compares it byte for byte with the
        // original.
        try (var in = new URL(mel.getString("mBUrl") + mel.getString("mUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(jpeg.toPath()), in.readAllBytes());
        }
        TestSupport.waitFor("delivered", () -> "2".equals(status(cmi)));
        // the echo gives each stored picture its own server file; one status broadcast
        assertEquals(mel.getString("mUrl"), value("select fileId from media where caption = 'my lamp' and localMsgId = ?", cmi));
        // The shadow lists every broadcast the app sent. Exactly one of them, of any action, may
        // carry this msgId.
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        assertEquals(1, sent.stream().filter(i -> cmi.equals(i.getStringExtra("msgId"))).count());
    }

    @Test
    public void c5UnsentTextAndPictureResentOnReconnect() throws Exception {
        init();
        Peer peer = new Peer("hbP");
        peer.connect();
        String cid = hb + "_" + peer.id;
        // Both post urls point at the closed port, so the text and the picture fail and keep
        // status 0.
        sdk.sharedPreference.edit().putString("msgPostUrl", CLOSED).putString("mediaPostUrl", CLOSED).commit();
        sdk.sendMessage(cid, "while offline", peer.id, hb, "0", "Shop", "Pia", "2-1");
        sdk.sendMedia(cid, peer.id, hb, "0", "Shop", "Pia", list(jpeg().getPath()), list("offline"));
        String text = lmi("msg = 'while offline'");
        String picture = lmi("msgType = '2-2'");
        // Status 2 in the upload broadcast marks the failed upload.
        TestSupport.waitFor("upload failed", () -> uploadStatus(picture, 2));
        TestSupport.waitFor("text queued", () -> sdk.messageQueue.stream().anyMatch(m -> text.equals(m.getCmi())));
        assertEquals("0", status(text));
        assertEquals("0", status(picture));

        // The urls are restored before the reconnect that dropSocket forces, and that reconnect is
        // what the test expects to resend both messages.
        sdk.sharedPreference.edit().putString("msgPostUrl", CHAT + "/rest/message/text")
                .putString("mediaPostUrl", CHAT + "/rest/message/media").commit();
        dropSocket();
        TestSupport.waitFor("text resent", () -> peer.chat("cmi", text) != null);
        TestSupport.waitFor("picture resent", () -> peer.chat("cmi", picture) != null);
        assertEquals("while offline", peer.chat("cmi", text).getString("t"));
        assertEquals("offline", peer.chat("cmi", picture).getJSONArray("cpn").getString(0));
        TestSupport.waitFor("both delivered", () -> "2".equals(status(text)) && "2".equals(status(picture)));
        TestSupport.waitFor("queue sent", () -> broadcast("messageUpdate", null) != null);
        // The server logs the text exactly once, so the queued text was not sent twice.
        assertEquals(1, occurrences("(2-1) from " + me + " to " + peer.id + " "));
    }

    @Test
    public void c5RefusedTextAndPictureArePostedOnceOnReconnect() throws Exception {
        init();
        // gone is a unique id that was never registered, so the server refuses messages to it.
        String gone = TestSupport.unique("gone"), cid = hb + "_" + gone;
        sdk.sendMessage(cid, "anyone?", gone, hb, "0", "Shop", "Pia", "2-1");
        sdk.sendMedia(cid, gone, hb, "0", "Shop", "Pia", list(jpeg().getPath()), list("gone"));
        String picture = lmi("msgType = '2-2'");
        // the server refuses both (unknown recipient); the upload status names the picture
        TestSupport.waitFor("refused upload", () -> uploadStatus(picture, 2));

        dropSocket();
        TestSupport.waitFor("text queue done", () -> broadcast("messageUpdate", null) != null);
        // The refused picture is logged at least twice: once when sent, and again after the
        // reconnect.
        TestSupport.waitFor("picture resent", () -> occurrences("media answered 404: unknown recipient " + gone) >= 2);
        int posts = occurrences("unknown recipient " + gone);
        // The count must stay the same for a second, so the refused messages are expected not to
        // be posted yet again.
        Thread.sleep(1000);
        assertEquals(posts, occurrences("unknown recipient " + gone));
        assertEquals("0", status(picture));
    }

    @Test
    public void c10DeleteChatOnServerThenLocally() throws Exception {
        init();
        Peer peer = new Peer("hbP");
        String cid = hb + "_" + peer.id;
        peer.sendPicture(me, cid, hb, jpeg());
        waitPosted(50004, i -> cid.equals(((ConversationItem) i).getcId()));
        sdk.sendMessage(cid, "bye", peer.id, hb, "0", "Shop", "Pia", "2-1");
        TestSupport.waitFor("sent", () -> "1".equals(value("select status from Messages where msg = 'bye'")));
        // A row for another conversation, to check that deleteChat removes only cid.
        new ChatDbConnector(app).setAdminId("other_cid", "7", "1");

        // The server is expected to delete first, logging the two messages. The conversation's
        // Messages, recentChat and media rows are then expected to go locally.
        sdk.deleteChat(hb, hb, cid, "0", peer.id);
        TestSupport.waitFor("rows deleted", () -> count("Messages", "1") + count("recentChat", "cid = '" + cid + "'")
                + count("media", "1") == 0);
        assertTrue(log().contains("user " + me + " deleted the conversation with ['" + peer.id + "']: 2 messages"));
        assertEquals(1, count("recentChat", "cid = 'other_cid'"));
    }

    @Test
    public void c11CountsShowsRenamesRecreatesAndDisconnects() throws Exception {
        init();
        Peer merchant = new Peer("hbM");
        // The conversation id is the merchant's hb followed by me.
        String cid = merchant.hb + "_" + me;
        assertEquals(0, sdk.getTotalCount());
        // needToShow is expected to be true for a business with no conversation, and false once a
        // message from it has arrived.
        assertTrue(sdk.needToShow(merchant.hb));
        merchant.send(me, cid, merchant.hb, "welcome");
        waitPosted(50004, i -> cid.equals(((ConversationItem) i).getcId()));
        assertEquals(1, sdk.getTotalCount());
        assertFalse(sdk.needToShow(merchant.hb));
        assertTrue(sdk.needToShow(hb));

        sdk.updateUserInfo(app, VENDOR, hb, "Nisha", "Kapoor", null);
        // The new name is expected to reach the server, where the peer's representative lookup for
        // hb returns it.
        TestSupport.waitFor("new name on the server", () -> "Nisha Kapoor".equals(merchant.representative(hb)));

        // recreateDatabase empties the tables and the count but leaves the socket up, so the next
        // message is stored again.
        sdk.recreateDatabase();
        assertEquals(0, count("Messages", "1") + count("recentChat", "1") + count("media", "1"));
        assertEquals(0, sdk.getTotalCount());
        merchant.send(me, cid, merchant.hb, "still here");
        TestSupport.waitFor("stored again", () -> count("Messages", "msg = 'still here'") == 1);

        // The log names each socket. Group 1 captures the id of the one authenticated as me, so
        // its close can be awaited.
        Matcher socket = Pattern.compile("socket (\\S+) authenticated as " + me + " ").matcher(log());
        assertTrue(socket.find());
        sdk.breakConnection();
        TestSupport.waitFor("socket closed", () -> log().contains("socket " + socket.group(1) + " closed"));
        merchant.send(me, cid, merchant.hb, "nobody home");
        Thread.sleep(1000); // a reconnect would come within 300 ms
        // After breakConnection no reconnect is expected: the message is not stored, and me
        // authenticated only once.
        assertEquals(0, count("Messages", "msg = 'nobody home'"));
        assertEquals(1, occurrences("authenticated as " + me + " "));
    }

    // ----- the app's side ---------------------------------------------------------------------

    /** init for a new profile; waits for 50008 and the socket's authentication. */
    private void init() {
        // A unique hb on each call, so each init is a new profile.
        hb = TestSupport.unique("hb");
        // Counts the earlier 50008 posts, since an earlier init in the same test may already have
        // posted some.
        int before = posted(50008).size();
        sdk.init(app, VENDOR, hb, "Asha", "Rao", null, null);
        TestSupport.waitFor("50008", () -> posted(50008).size() > before && sdk.getIsVerified());
        me = SoldeLorSDK.getUserId();
        // Exactly one authentication of me since logStart.
        TestSupport.waitFor("socket authenticated", () -> occurrences("authenticated as " + me + " ") == 1);
    }

    /** The server closes a socket that authenticates as someone else; waits for the new socket. */
    private void dropSocket() {
        // Counts authentications before the drop. One more afterwards shows the new socket is up.
        int auths = occurrences("authenticated as " + me + " ");
        sdk.connection.sendData("{\"messageType\":\"auth\",\"userId\":\"0\"}");
        TestSupport.waitFor("reconnected", () -> occurrences("authenticated as " + me + " ") == auths + 1);
    }

    private void feed(String data) {
        // Calls the SDK's receive callback directly, as if the bytes came from the socket, so
        // tests decide how frames are split.
        sdk.tcpConnectionReceivedData(sdk.connection, ByteBuffer.wrap(data.getBytes(UTF_8)));
    }

    private String frame(String cid, String text) throws Exception {
        // nanoTime gives each frame its own id and cmi. Sender is "42", receiver me, business hb,
        // and rs "0" means unread.
        JSONObject chat = new JSONObject().put("id", "9" + System.nanoTime()).put("cmi", "B" + System.nanoTime())
                .put("cId", cid).put("ty", "2-1").put("t", text).put("son", "1700000000000").put("rs", "0")
                .put("s", new JSONObject().put("id", "42")).put("r", new JSONObject().put("id", me))
                .put("biz", new JSONObject().put("bId", hb));
        return new JSONObject().put("dt", "chat").put("dtc", 2).put("c", chat).toString();
    }

    private List<Object> posted(int id) {
        List<Object> list = new ArrayList<>();
        // Iterating a synchronized list needs its lock while SDK threads add to it.
        synchronized (posted) {
            for (Object[] p : posted) {
                if ((int) p[0] == id) {
                    list.add(p[1]);
                }
            }
        }
        return list;
    }

    private Object waitPosted(int id, Predicate<Object> which) {
        TestSupport.waitFor("notification " + id, () -> posted(id).stream().anyMatch(which));
        // Filters again after the wait. get() cannot fail, since a match was seen and nothing is
        // ever removed from posted.
        return posted(id).stream().filter(which).findFirst().get();
    }

    private Intent broadcast(String action, String cid) {
        synchronized (received) {
            // A null cid matches broadcasts without a "chattingTo" extra, which is how the
            // queue-done "messageUpdate" in the c5 tests is looked for.
            return received.stream().filter(i -> action.equals(i.getAction())
                    && Objects.equals(cid, i.getStringExtra("chattingTo"))).findFirst().orElse(null);
        }
    }

    /** The upload status broadcast of MultiMediaMsgConsumer and the resend of queued media. */
    private boolean uploadStatus(String cmi, int status) {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        // The default of -9 keeps a missing extra from equalling any real status.
        return sent.stream().anyMatch(i -> MultiMediaMsgConsumer.ACTION_RESP.equals(i.getAction())
                && cmi.equals(i.getStringExtra("msgId"))
                && i.getIntExtra("status", -9) == status);
    }

    private int count(String table, String where) {
        // where is pasted into the SQL as is, so callers pass literal conditions.
        return Integer.parseInt(value("select count(*) from " + table + " where " + where));
    }

    private String status(String cmi) {
        return value("select status from Messages where lmi = ?", cmi);
    }

    private String lmi(String where) {
        return value("select lmi from Messages where " + where);
    }

    private String value(String sql, String... args) {
        try (Cursor c = new ChatDbConnector(app).getReadableDatabase().rawQuery(sql, args)) {
            // The first column of the first row, or null when no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String log() {
        try {
            // ISO_8859_1 maps each byte to one char, so any log decodes and the byte count
            // logStart lines up with character offsets.
            String text = new String(Files.readAllBytes(LOG.toPath()), ISO_8859_1);
            // min keeps substring in range when the log is shorter than it was at setUp.
            return text.substring((int) Math.min(logStart, text.length()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int occurrences(String text) {
        // A limit of -1 keeps trailing empty strings, so N matches always give N+1 parts. Example:
        // "a x b x" split on "x" gives 3 parts, so 2 matches. quote makes the text literal.
        return log().split(Pattern.quote(text), -1).length - 1;
    }

    private static ArrayList<String> list(String value) {
        // Returns a mutable ArrayList, because sendMedia takes an ArrayList and c4 adds a second
        // item.
        return new ArrayList<>(Arrays.asList(value));
    }

    private File jpeg() throws Exception {
        File file = File.createTempFile("pic", ".jpg", app.getCacheDir());
        // A small 24x16 image with one set pixel, written as a JPEG to a new temp file in the
        // cache dir.
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff8800);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    // ----- the other side of a conversation ---------------------------------------------------

    /** A second chat user, driven over the chat server's HTTP and socket. */
    private static final class Peer {
        final String hb = TestSupport.unique("peer");
        final String id;
        final String token;
        private final StringBuilder in = new StringBuilder();

        Peer(String name) throws Exception {
            JSONObject user = new JSONObject().put("vendorKey", "vk-buyer").put("hbId", hb).put("fName", name);
            // Registers the peer over HTTP and keeps the userId and token found under
            // data.sdkUser.
            JSONObject data = new JSONObject(HTTPHandler.uploadFile(null, user.toString(), CHAT + "/rest/1_53"))
                    .getJSONObject("data").getJSONObject("sdkUser");
            id = data.getString("userId");
            token = data.getString("token");
        }

        void connect() throws Exception {
            // The peer's own socket, authenticated with the same auth JSON the SDK sends.
            Socket socket = new Socket("127.0.0.1", 8765);
            socket.getOutputStream().write(new JSONObject().put("messageType", "auth").put("userId", id)
                    .put("authToken", token).toString().getBytes(UTF_8));
            Reader reader = new InputStreamReader(socket.getInputStream(), UTF_8);
            // A daemon thread appends everything received to in. It stops when the socket closes
            // or the JVM exits.
            Thread thread = new Thread(() -> {
                char[] buffer = new char[8192];
                try {
                    for (int n; (n = reader.read(buffer)) > 0; ) {
                        synchronized (in) {
                            in.append(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // the test is over
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /** The chat of a dtc 2 frame received whose field key is value, or null. */
        JSONObject chat(String key, String value) {
            String[] frames;
            synchronized (in) {
                // The part after the last delimiter is empty or still incomplete, so the loop
                // stops at length - 1.
                frames = in.toString().split(Pattern.quote("!@&$ABCD" + id + "="), -1);
            }
            try {
                for (int i = 0; i < frames.length - 1; i++) {
                    // optJSONObject gives null for frames without "c", such as acks, and those are
                    // skipped.
                    JSONObject chat = new JSONObject(frames[i]).optJSONObject("c");
                    if (chat != null && value.equals(chat.optString(key))) {
                        return chat;
                    }
                }
                return null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        private JSONObject message(String to, String cid, String bId) throws Exception {
            return new JSONObject().put("token", token).put("sId", id).put("rId", to).put("cId", cid)
                    .put("bId", bId).put("sType", "1").put("cmi", "B" + System.nanoTime()).put("cmType", "chatp2pt");
        }

        void send(String to, String cid, String bId, String text) throws Exception {
            HTTPHandler.postToUrl(CHAT + "/rest/message/text", message(to, cid, bId).put("message", text).toString());
        }

        JSONObject sendPicture(String to, String cid, String bId, File file) throws Exception {
            String json = message(to, cid, bId).put("mediaType", "image").toString();
            return new JSONObject(HTTPHandler.UploadMultipleFile(list(file.getPath()), json, CHAT + "/rest/message/media"))
                    .getJSONObject("data").getJSONObject("chat");
        }

        /** Full name of the representative the server names for a business. */
        String representative(String bId) {
            try {
                JSONObject rep = new JSONObject(HTTPHandler.postToUrl(CHAT + "/rest/representative",
                        new JSONObject().put("token", token).put("userId", id).put("bId", bId).toString()))
                        .getJSONObject("data").getJSONObject("representative");
                return rep.getString("fName") + " " + rep.getString("lName");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
