/*
 * Robolectric tests of what the portal page asks of SellerHomeScreen through the KitKatWebview
 * bridge (JSCallFun) and its WebViewClient. setUp builds the activity, takes its WebView and
 * bridge, marks external storage as mounted and registers a camera app so that the capture intent
 * resolves. An upload runs in a fixed order: a bridge call asks for storage and camera
 * permissions, grantRequestedPermissions grants them, and the app starts a chooser for a result.
 * The test answers with a document served by DocumentsProvider or with a camera file, and the app
 * loads a javascript: URL whose JSON array answer() parses. Other tests cover logout with a live
 * chat connection, the offline page and links to other sites.
 */
package com.veldania.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldelor.android.HTTPHandler;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.tcpconnection.TcpConnection;
import com.veldania.TestSupport;
import com.veldania.utils.JSCallFun;
import com.veldania.utils.SellerPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

/** What the portal page asks of the app through the KitKatWebview bridge and the WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class SellerHomeScreenPortalTest {
    /**
     * Set in setUp, together with the WebView and its bridge object.
     */
    private SellerHomeScreen activity;
    private WebView web;
    private JSCallFun portal;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Marks external storage as mounted, so the upload code runs as on a device with storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(SellerHomeScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        web = (WebView) activity.findViewById(R.id.webview01);
        portal = (JSCallFun) shadowOf(web).getJavascriptInterface("KitKatWebview");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager resolves the
        // camera intent the chooser offers.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void s9ChooseImgSendsTheCompressedPictureToThePortal() throws Exception {
        portal.chooseImg(1, 3);
        grantRequestedPermissions();
        // peek leaves the request queued; receiveResult finds it by its intent.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picked = document("com.android.providers.media.documents", "image%3A42", file("IMG_42.jpg", jpeg(1600, 1200)), "image/jpeg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // The answer carries the extension, the JPEG as Base64 and the path of a file holding the
        // same bytes.
        JSONObject sent = answer("camForAndroid");
        assertEquals("jpg", sent.getString("fileExt"));
        byte[] jpeg = Base64.decode(sent.getString("encodedImage"), 0);
        assertArrayEquals(Files.readAllBytes(new File(sent.getString("path")).toPath()), jpeg);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 1600 x 1200 pick comes back at 800 x 600, half of each side.
        assertEquals(800, picture.getWidth());
        assertEquals(600, picture.getHeight());
    }

    @Test
    public void s9GstCertificateComesByCameraOrAsPdfUnderTwoMegabytes() throws Exception {
        // The GST certificate first offers a dialog with Camera at index 0 and PDF at index 1.
        portal.chooseGstCertImg();
        grantRequestedPermissions();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera", options.getListView().getAdapter().getItem(0));
        assertEquals("PDF", options.getListView().getAdapter().getItem(1));
        shadowOf(options).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("application/pdf", pick.intent.getType());

        // 2048 x 1024 = 2,097,152 bytes, exactly 2 MB; this size is accepted and the PDF bytes are
        // sent unchanged.
        byte[] pdf = pdf(2048 * 1024);
        Uri small = document("com.android.providers.downloads.documents", "msf%3A1234", file("cert.pdf", pdf), "application/pdf");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(small));
        JSONObject sent = answer("camForAndroidGSTCERT");
        assertEquals("pdf", sent.getString("fileExt"));
        assertArrayEquals(pdf, Base64.decode(sent.getString("encodedImage"), 0));

        File big = file("big.pdf", pdf(2049 * 1024));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("File size must be less than 2MB.", ShadowToast.getTextOfLatestToast());

        portal.chooseGstCertImg();
        grantRequestedPermissions();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera branch also answers through camForAndroidGSTCERT, with a jpg.
        takePicture(shadowOf(activity).peekNextStartedActivityForResult().intent, 40, 30);
        assertEquals("jpg", answer("camForAndroidGSTCERT").getString("fileExt"));
    }

    @Test
    public void s10LogoutClosesTheChatSocketEmptiesTheChatDatabaseAndClearsTheConfig() throws Exception {
        String hbId = TestSupport.unique("hb");
        // The credential JSON the portal passes after login; vendor_id matches the vendorKey
        // buyerWrites registers with.
        portal.getChatcredentialResp(new JSONObject().put("m_id", TestSupport.unique("m")).put("name", "Asha")
                .put("lastname", "Rao").put("email", "asha@shop.example").put("companyName", "Asha Shop")
                .put("chat_status", "1").put("hb_id", hbId).put("vendor_id", "vk1").toString());
        SoldeLorSDK sdk = SoldeLorSDK.getInstance(activity);
        // Polls until the chat SDK reports that registration with the chat server succeeded.
        TestSupport.waitFor("registration with the chat server", sdk::getIsVerified);
        buyerWrites(hbId, "Is it in stock?");
        TestSupport.waitFor("the buyer's message over the chat socket", () -> sdk.getTotalCount() == 1);
        // The SDK keeps its socket in a private field, so reflection reads it to check the
        // connection state.
        Field connection = SoldeLorSDK.class.getDeclaredField("connection");
        connection.setAccessible(true);
        TcpConnection socket = (TcpConnection) connection.get(sdk);
        assertEquals(TcpConnection.TcpConnectionState.TcpConnectionStageConnected, socket.connectionState);

        portal.logout();
        // Runs the work logout posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TcpConnection.TcpConnectionState.TcpConnectionStageSuspended, socket.connectionState);
        assertEquals(0, sdk.getTotalCount());
        assertNull(SellerPref.getInstance(activity).getMerchantId());
        assertNull(SellerPref.getInstance(activity).getSoldeLorId());
        assertTrue(!activity.getSupportActionBar().isShowing());
        // After logout, Back closes the activity at once, with no web history or warning step.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void s11LoadErrorShowsTheOfflinePageWhoseRetryReloadsTheFailedUrl() throws Exception {
        String failed = "https://portal.markethub.example/orders?device=android";
        // A host-lookup failure swaps in the bundled offline page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", failed);
        assertEquals("file:///android_asset/wifi.html", shadowOf(web).getLastLoadedUrl());
        // The \A delimiter makes the Scanner return the whole asset as one token.
        String page = new Scanner(activity.getAssets().open("wifi.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("onclick=\"KitKatWebview.callThis()\""));

        // callThis is what the offline page's retry button calls; it reloads the URL that failed.
        portal.callThis();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, shadowOf(web).getLastLoadedUrl());
    }

    // S9: a chooser left without a pick leaves no trace: the GST certificate still offers camera or
    // PDF, and a later product picture goes to camForAndroid only.
    @Test
    public void s9CancelledChoosersDoNotSteerTheNextUpload() throws Exception {
        portal.chooseImg(1, 3);
        grantRequestedPermissions();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result returns no data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        portal.chooseGstCertImg();
        grantRequestedPermissions();
        // The camera branch of the certificate dialog, also cancelled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        // After the two cancelled choosers, a product picture must still answer camForAndroid and
        // not the certificate function.
        portal.chooseImg(1, 3);
        grantRequestedPermissions();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = document("com.android.providers.media.documents", "image%3A7", file("IMG_7.jpg", jpeg(80, 60)), "image/jpeg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("jpg", answer("camForAndroid").getString("fileExt"));
    }

    // S1: a link to another site opens the browser, even when the portal address is part of it.
    @Test
    public void s1LinkToAnotherSiteOpensTheBrowser() {
        // The portal address appears only inside the query of another site's link.
        String share = "https://social.example/share?u=https://portal.markethub.example/store";
        String portalPage = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(share, browser.getDataString());
        // The WebView keeps the portal page it had, because the link went to the browser.
        assertEquals(portalPage, shadowOf(web).getLastLoadedUrl());
    }

    private void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The three permissions must be asked for in exactly this order.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, request.requestedPermissions);
        // Grants the permissions in the shadow application and then reports the result to the
        // activity, as the system would.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The camera of the chooser writes a JPEG where the app asked, then returns no data. */
    private void takePicture(Intent chooser, int width, int height) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The camera intent is the first of the chooser's initial intents.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the JPEG to the file behind EXTRA_OUTPUT, where the app expects the photo.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(width, height));
        // The camera returns no data, so the app has to take the picture from the file it named.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, compressed at JPEG quality 90.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The file as a documents provider of Android's picker hands it out: content:// with no _data path. */
    private static Uri document(String authority, String id, File file, String type) {
        // Registers a new provider instance for the authority and gives it the file and MIME type
        // it serves.
        Robolectric.setupContentProvider(DocumentsProvider.class, authority).set(file, type);
        return Uri.parse("content://" + authority + "/document/" + id);
    }

    /** Serves one document: its display name, size, type and bytes. */
    public static class DocumentsProvider extends ContentProvider {
        /**
         * The file this provider serves for every URI; set is called before the app queries it.
         */
        private File document;
        private String type;

        void set(File document, String type) {
            this.document = document;
            this.type = type;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // A single row with only display name and size and no _data column, so the app must
            // open the document through openFile.
            cursor.addRow(new Object[]{document.getName(), document.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return type;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same file for any URI, read-only.
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The first file of the list the app handed to a javascript: function of the portal. */
    private JSONObject answer(String function) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:" + function + "(";
        // The URL is used as the failure message, so a failed assertion shows what was actually
        // loaded.
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        // Strips "javascript:<function>(" and the closing ")", parses the rest as a JSON array and
        // returns its first object.
        return new JSONArray(url.substring(prefix.length(), url.length() - 1)).getJSONObject(0);
    }

    private static byte[] pdf(int size) {
        byte[] pdf = new byte[size];
        // Only the first 9 bytes form the header "%PDF-1.4\n"; the remaining bytes stay zero, so
        // the total length is exactly size.
        System.arraycopy("%PDF-1.4\n".getBytes(), 0, pdf, 0, 9);
        return pdf;
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** A buyer registered on the chat server writes to the merchant hbId. */
    private static void buyerWrites(String hbId, String text) throws Exception {
        // Registers a buyer through the chat server's REST call under vendor key vk1 and takes
        // data.sdkUser, which holds the token and userId.
        JSONObject buyer = new JSONObject(HTTPHandler.uploadFile(null, new JSONObject().put("vendorKey", "vk1")
                .put("email", TestSupport.unique("buyer") + "@mail.example").put("fName", "Ravi").toString(),
                "http://chat.example/rest/1_53")).getJSONObject("data").getJSONObject("sdkUser");
        // Sends the text from that buyer to merchant hbId, with conversation and message ids
        // derived from hbId.
        JSONObject answer = new JSONObject(HTTPHandler.postToUrl("http://chat.example/rest/message/text",
                new JSONObject().put("token", buyer.getString("token")).put("sId", buyer.getString("userId"))
                        .put("rId", hbId).put("bId", hbId).put("cId", "c-" + hbId).put("cmi", "m-" + hbId)
                        .put("message", text).toString()));
        // The server must answer with code "200"; the whole answer is shown on failure.
        assertEquals(answer.toString(), "200", answer.getString("code"));
    }
}
