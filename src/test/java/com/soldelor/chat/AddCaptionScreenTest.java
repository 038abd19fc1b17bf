/*
 * Robolectric tests that drive the caption screen through both of its picture sources. Position 0
 * makes it launch camera capture and position 1 a gallery pick. The test catches the launched
 * intent and supplies a JPEG, either written to the camera's output path or served through the
 * content resolver, then answers with RESULT_OK. send then types a caption, clicks send, and
 * checks that the screen finishes with a one-item "data" path list and the matching "caps"
 * caption.
 */
package com.soldelor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldania.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCaptionScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from TestSupport's reset state.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void c8ReturnsACameraOrGalleryPictureWithItsCaption() throws Exception {
        AddCaptionScreen camera = start(0);
        // No camera runs under Robolectric, so the intent the screen launched during setup is read
        // here and answered by the test itself.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result comes back with null data, so the picture has to already be at this
        // EXTRA_OUTPUT path. The test writes the JPEG there itself before delivering the result.
        String photo = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        ChatPeer.jpeg(new File(photo));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // For the camera, the returned path is the output path itself.
        assertEquals(photo, send(camera, "Fresh stock"));

        AddCaptionScreen gallery = start(1);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String jpeg = ChatPeer.jpeg(null);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // Makes the shadow content resolver serve this JPEG's bytes for the picked Uri when the
        // screen opens it.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String copy = send(gallery, "");
        // The gallery case returns a different local file, so equal byte length, not equal path,
        // shows that the picture was copied in full.
        assertEquals(new File(jpeg).length(), new File(copy).length());
    }

    /** As MainActivity1 starts it for the picture option "position". */
    private AddCaptionScreen start(int position) {
        // setup() runs the activity through create, start and resume, so the picker intent has
        // already been launched when this returns.
        return Robolectric.buildActivity(AddCaptionScreen.class,
                new Intent(app, AddCaptionScreen.class).putExtra("position", position)).setup().get();
    }

    /** Types the caption, sends, and answers the returned path after checking the answer. */
    private static String send(AddCaptionScreen screen, String caption) {
        // A non-null preview drawable shows that the picture was loaded before sending.
        assertNotNull(((ImageView) screen.findViewById(R.id.caption_image)).getDrawable());
        ((EditText) screen.findViewById(R.id.caption_input)).setText(caption);
        screen.findViewById(R.id.caption_send).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent answer = shadowOf(screen).getResultIntent();
        List<String> paths = answer.getStringArrayListExtra("data");
        assertEquals(1, paths.size());
        assertEquals(caption, answer.getStringArrayListExtra("caps").get(0));
        return paths.get(0);
    }
}
