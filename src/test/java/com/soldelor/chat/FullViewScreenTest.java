/*
 * Robolectric test of FullViewScreen: a captioned picture that Bob uploads reaches Ann's chat,
 * opens full size from its photo row, and is shown with its caption once loaded from the chat
 * server. setUp makes a fresh chat registration before each test, and shownWidth is also used by
 * MainActivity1Test.
 */
package com.soldelor.chat;

import static com.veldania.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.soldelor.android.SoldeLorSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullViewScreenTest {
    private Application app;
    private String annHb;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        annHb = ChatPeer.initChat(app);
    }

    /** C9 remote URL: a picture Bob sent opens from its photo row, loaded from the chat server. */
    @Test
    public void c9ShowsAReceivedPictureWithItsCaption() throws Exception {
        ChatPeer bob = new ChatPeer("Bob");
        // ChatPeer.jpeg writes a 24×16 JPEG, so a loaded picture can be recognised by its width of
        // 24.
        bob.sendPicture(annHb, ChatPeer.jpeg(null), "From the shop");
        waitFor("Bob's picture", () -> SoldeLorSDK.getInstance(app).getConversationData().size() == 1);
        MainActivity1 chat = MainActivity1Test.open("Ann Lee", annHb, bob.cId(annHb));
        View row = MainActivity1Test.row(chat, 0);
        assertEquals("From the shop", MainActivity1Test.text(row, R.id.message_text));
        row.findViewById(R.id.chat_photo_image).performClick();

        // The Intent that MainActivity1 started on the click is used to build the full view.
        FullViewScreen full = Robolectric.buildActivity(FullViewScreen.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("From the shop", MainActivity1Test.text(full.getWindow().getDecorView(), R.id.captionTxt));
        // Loading is asynchronous, so the loading view is checked only once the bitmap is in
        // place.
        waitFor("the picture shown", () -> shownWidth(full) == 24);
        assertEquals(View.GONE, full.findViewById(R.id.loading).getVisibility());
    }

    /**
     * Returns the bitmap width of the image view, or -1 while it holds no BitmapDrawable, so
     * waitFor can poll it.
     */
    static int shownWidth(FullViewScreen full) {
        Drawable shown = ((ImageView) full.findViewById(R.id.image)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }
}
