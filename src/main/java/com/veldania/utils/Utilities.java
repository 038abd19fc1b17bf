package com.veldania.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.veldania.seller.ApplicationLoader;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {

    /**
     * Adds device=android to a portal url that lacks it.
     *
     * @param url - page url
     * @return the url with device=android
     */
    public static String makeAndroidUrl(String url) {
        // Substring test: a url holding device=android anywhere is left as it is.
        if (url.contains("device=android")) {
            return url;
        }
        // a?x=1 becomes a?x=1&device=android; a plain a becomes a?device=android.
        if (url.contains("?")) {
            return url + "&device=android";
        }
        return url + "?device=android";
    }

    /**
     * File path of a picked file:// or content:// uri. Content that the provider gives no path for
     * is copied into the cache dir under its display name, or with the extension of its mime type.
     *
     * @param uri - uri of the picked file
     * @return its path on the device, or null when the content can not be read
     */
    public static String getPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Fallback name, replaced by the provider's display name when it gives one.
        String name = "picked." + getFileExtension(uri);
        ContentResolver resolver = ApplicationLoader.getContext().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Providers without a DATA column give no path, so the content is copied below.
                path = data < 0 ? null : cursor.getString(data);
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    name = cursor.getString(displayName);
                }
            }
            // Closed before any copy is made.
            cursor.close();
        }
        if (path != null) {
            return path;
        }
        // The same name means the same cache file, and an earlier copy is overwritten.
        File copy = new File(ApplicationLoader.getContext().getCacheDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(copy);
            // openInputStream fails with FileNotFoundException, an IOException, which ends in
            // null.
            out.write(getBytes(resolver.openInputStream(uri)));
            out.close();
        } catch (IOException e) {
            SCLog.error("" + e.getMessage());
            return null;
        }
        return copy.getAbsolutePath();
    }

    /**
     * Extension of the picked file, from its mime type for content:// uris.
     *
     * @param uri - uri of the picked file
     * @return the extension without the dot, e.g. "pdf"
     */
    public static String getFileExtension(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String mimeType = ApplicationLoader.getContext().getContentResolver().getType(uri);
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        return getFileExt(uri.getPath());
    }

    /**
     * @param path - file path
     * @return the text after the last dot of the path
     */
    public static String getFileExt(String path) {
        // /a/b.pdf gives pdf. With no dot the whole path comes back, and a dot only in a folder
        // name gives what follows it: /a.b/c gives b/c.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * @param path - file path
     * @return the file's size in KB
     */
    public static long getFileSize(String path) {
        // Whole KB, rounded down: 1500 bytes gives 1. A missing file gives 0.
        return new File(path).length() / 1024;
    }

    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        // Closes the given stream after a full read.
        inputStream.close();
        return byteBuffer.toByteArray();
    }

    /**
     * Asks the media scanner to add a captured picture to the gallery.
     *
     * @param path - picture path
     */
    public static void addMediaToGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        ApplicationLoader.getContext().sendBroadcast(mediaScanIntent);
    }

    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that an implicit startActivity could reach.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Offers any e-mail app for a mail to the address.
     */
    public static void shareToGMail(Context context, String address, String subject) {
        // SENDTO with a mailto uri limits the choice to mail apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    /**
     * @param createdAt - seconds since the epoch
     * @return the time as e.g. "05 Mar 2017, 02:30 PM"
     */
    public static String getTimeStamp(String createdAt) {
        try {
            // Seconds to milliseconds: 1700000000 becomes 1700000000000.
            Date date = new Date(Long.parseLong(createdAt) * 1000);
            // Formatted in the device's default locale and time zone.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(date);
        } catch (NumberFormatException e) {
            SCLog.error("" + e.getMessage());
            // Input that is not a number is shown unchanged.
            return createdAt;
        }
    }

    public static void setFabricCrashLytics() {
        Fabric.with(ApplicationLoader.getContext(), new Crashlytics());
    }
}
