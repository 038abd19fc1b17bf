package com.soldelor.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import android.app.Application;

import com.soldelor.android.HTTPHandler;
import com.soldelor.android.SoldeLorSDK;
import com.veldania.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The other side of a chat: a user registered on the stand-in chat server and driven over HTTP. */
final class ChatPeer {
    private static final Gson GSON = new Gson();
    final String name;
    final String hbId;
    final String userId;
    private final String token;

    /** Starts the chat library for the app's user, Ann, as the seller app does; answers her hbId. */
    static String initChat(Application app) throws Exception {
        TestSupport.reset();
        String hbId = TestSupport.unique("hb");
        SoldeLorSDK.getInstance(app).init(app, "vk", hbId, "Ann", "Lee", null, "ann@x.example");
        TestSupport.waitFor("chat registration", () -> SoldeLorSDK.getInstance(app).getIsVerified());
        return hbId;
    }

    ChatPeer(String fName) throws Exception {
        name = fName;
        hbId = TestSupport.unique("cu");
        Map<String, String> reg = new HashMap<>();
        reg.put("vendorKey", "vk");
        reg.put("hbId", hbId);
        reg.put("fName", fName);
        reg.put("lName", "Ray");
        JsonObject user = data(HTTPHandler.uploadFile(null, GSON.toJson(reg), "http://chat.example/rest/1_53"))
                .getAsJsonObject("sdkUser");
        userId = user.get("userId").getAsString();
        token = user.get("token").getAsString();
    }

    /** Sends text (or, with cmType "chatp2ppi", a product JSON) to the business bId; answers the chat's server id. */
    String send(String bId, String text, String cmType) throws Exception {
        return data(HTTPHandler.postToUrl("http://chat.example/rest/message/text", GSON.toJson(message(bId, text, cmType))))
                .getAsJsonObject("chat").get("id").getAsString();
    }

    /** Sends one picture file with its caption. */
    void sendPicture(String bId, String path, String caption) throws Exception {
        Map<String, Object> msg = message(bId, null, "chatp2pm");
        msg.put("cpn", Arrays.asList(caption));
        data(HTTPHandler.UploadMultipleFile(Arrays.asList(path), GSON.toJson(msg), "http://chat.example/rest/message/media"));
    }

    /** A real 24x16 JPEG file in the app's cache dir. */
    static String jpeg(Application app) throws Exception {
        File file = new File(app.getCacheDir(), TestSupport.unique("pic") + ".jpg");
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** Opens this user's socket, so what waits for it is delivered (and its sender told). */
    Socket connect() throws Exception {
        Socket socket = new Socket(SoldeLorSDK.getSocketIp(), SoldeLorSDK.getSocketPort());
        socket.getOutputStream().write(("{\"messageType\":\"auth\",\"userId\":\"" + userId
                + "\",\"authToken\":\"" + token + "\"}").getBytes("UTF-8"));
        return socket;
    }

    /** The conversation id the business bId sees for this user. */
    String cId(String bId) {
        return bId + "_" + userId;
    }

    private Map<String, Object> message(String bId, String text, String cmType) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("token", token);
        msg.put("sId", userId);
        msg.put("rId", bId);
        msg.put("bId", bId);
        msg.put("cId", cId(bId));
        msg.put("cmi", TestSupport.unique("B"));
        msg.put("message", text);
        msg.put("cmType", cmType);
        msg.put("sType", "0");
        return msg;
    }

    private static JsonObject data(String answer) {
        JsonObject json = GSON.fromJson(answer, JsonObject.class);
        if (!"200".equals(json.get("code").getAsString())) {
            throw new AssertionError(answer);
        }
        return json.getAsJsonObject("data");
    }
}
