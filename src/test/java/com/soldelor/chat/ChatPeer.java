package com.soldelor.chat;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldelor.android.HTTPHandler;
import com.soldelor.android.SoldeLorSDK;
import com.veldania.TestSupport;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The other side of a chat: a customer registered on the stand-in chat server and driven over HTTP. */
final class ChatPeer {
    private static final Gson GSON = new Gson();
    final String name;
    /**
     * Unique per peer so repeated runs on the shared server never collide; other tests also use it
     * as a business id for this user.
     */
    final String hbId = TestSupport.unique("cu");
    final String userId;
    private final String token;

    /** Starts the chat library for the app's user, Ann, as the seller app does; answers her hbId. */
    static String initChat(Application app) throws Exception {
        TestSupport.reset();
        String hbId = TestSupport.unique("hb");
        // Uses "vk", the same vendor key that ChatPeer registers with.
        SoldeLorSDK.getInstance(app).init(app, "vk", hbId, "Ann", "Lee", null, "ann@x.example");
        // Registration completes after init returns; every later call needs the verified user, so
        // block until it is.
        TestSupport.waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        return hbId;
    }

    /** Writes a real 24x16 JPEG to the file (a new one in the app's cache dir for null); answers its path. */
    static String jpeg(File file) throws Exception {
        if (file == null) {
            file = new File(RuntimeEnvironment.getApplication().getCacheDir(), TestSupport.unique("pic") + ".jpg");
        }
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /**
     * Every message and the socket auth use the userId and token from this registration.
     */
    ChatPeer(String fName) throws Exception {
        name = fName;
        Map<String, String> reg = new HashMap<>();
        reg.put("vendorKey", "vk");
        reg.put("hbId", hbId);
        reg.put("fName", fName);
        reg.put("lName", "Ray");
        // Registration goes through uploadFile with null as the file argument and the JSON as the
        // body.
        JsonObject user = answer(HTTPHandler.uploadFile(null, GSON.toJson(reg), "http://chat.example/rest/1_53"))
                .getAsJsonObject("sdkUser");
        userId = user.get("userId").getAsString();
        token = user.get("token").getAsString();
    }

    void send(String bId, String text) throws Exception {
        answer(HTTPHandler.postToUrl("http://chat.example/rest/message/text", GSON.toJson(message(bId, text))));
    }

    void sendPicture(String bId, String path, String caption) throws Exception {
        Map<String, Object> msg = message(bId, null);
        // cpn is a list; here it holds one caption for the one path uploaded.
        msg.put("cpn", Collections.singletonList(caption));
        answer(HTTPHandler.UploadMultipleFile(Collections.singletonList(path), GSON.toJson(msg),
                "http://chat.example/rest/message/media"));
    }

    /** Opens this user's socket, so what waits for it is delivered (and its sender told). */
    Socket connect() throws Exception {
        Socket socket = new Socket(SoldeLorSDK.getSocketIp(), SoldeLorSDK.getSocketPort());
        // The userId and token are pasted into the frame unescaped, so they must hold no quote
        // characters.
        socket.getOutputStream().write(("{\"messageType\":\"auth\",\"userId\":\"" + userId
                + "\",\"authToken\":\"" + token + "\"}").getBytes("UTF-8"));
        return socket;
    }

    /** The conversation id the business bId sees for this user. */
    String cId(String bId) {
        // For example, bId "hb1" and userId "u7" give "hb1_u7"; MainActivity1Test builds this same
        // form by hand.
        return bId + "_" + userId;
    }

    private Map<String, Object> message(String bId, String text) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("token", token);
        msg.put("sId", userId);
        // The peer always writes to a business, so the receiver and the business are the same id.
        msg.put("rId", bId);
        msg.put("bId", bId);
        msg.put("cId", cId(bId));
        // Each message gets a fresh cmi.
        msg.put("cmi", TestSupport.unique("B"));
        msg.put("message", text);
        msg.put("sType", "0");
        return msg;
    }

    private static JsonObject answer(String body) {
        JsonObject json = GSON.fromJson(body, JsonObject.class);
        // Any code other than "200" fails the test with the whole response; only "data" is
        // returned.
        if (!"200".equals(json.get("code").getAsString())) {
            throw new AssertionError(body);
        }
        return json.getAsJsonObject("data");
    }
}
