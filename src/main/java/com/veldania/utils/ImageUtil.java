/*
 * Turns a picked PDF or a camera/gallery image into a JSON array with one ImagePath entry holding
 * the file's Base64 contents, path, extension, name and size. The instance is a singleton whose
 * context lives in a static field and is used for toasts, compression and media-scan broadcasts.
 * Both builders return an empty string when nothing could be built, and report problems to the
 * user with a toast instead of throwing.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldelor.android.CompressPostedImage;
import com.veldania.seller.ImagePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ImageUtil {
    /**
     * Static, so the first context passed to getInstance serves every later call.
     */
    private static Context mContext;
    private static ImageUtil imageUtil;
    public static ImageUtil getInstance(Context context) {
        if (imageUtil == null) {
            imageUtil = new ImageUtil(context);
        }
        return imageUtil;
    }
    private ImageUtil(Context context) {
        mContext = context;
    }



    /**
     * Check pdf data to post on server
     *
     * @param data - pdf data
     * @return - pdf data in the form of base64 encoded string with other support data.
     */
    public String postPdFData(Intent data) {
        // Stays empty when the intent is null, the file is too large or reading fails.
        String sJSON = "";
        try {
            if (data == null) {
                Toast.makeText(mContext, "Intent unavailable", Toast.LENGTH_LONG).show();
            } else {
                String strFileName = Utilities.getFileExtension(data.getData());
                String filePath = Utilities.getPath(data.getData());
                long length = Utilities.getFileSize(filePath);
                // Files whose size from Utilities.getFileSize exceeds 2048 are rejected; the unit
                // is whatever that helper returns.
                if (length > 2048) {
                    Toast.makeText(mContext, "File size must be less than 2MB.", Toast.LENGTH_LONG).show();
                } else {
                    String fileExt = Utilities.getFileExt(Utilities.getPath(data.getData()));
                    // The whole file is read into memory and then held again as Base64 text.
                    InputStream input = new FileInputStream(filePath);
                    String encoded = Base64.encodeToString(Utilities.getBytes(input), Base64.DEFAULT);
                    // The same leading value 13 is used for PDFs and images; the path fills both
                    // path slots, and the name is the text after the last slash.
                    ImagePath oPath = new ImagePath(13, filePath, filePath, encoded, fileExt, strFileName.substring(strFileName.lastIndexOf("/") + 1),length);
                    ArrayList<ImagePath> lstPath = new ArrayList<ImagePath>();
                    lstPath.add(oPath);
                    // The TypeToken keeps the list's generic type so Gson serializes each
                    // ImagePath element by its fields.
                    Type typeImagePath = new TypeToken<ArrayList<ImagePath>>() {
                    }.getType();
                    sJSON = new Gson().toJson(lstPath, typeImagePath);
                    SCLog.debug("jsondata==" + sJSON);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(mContext, "Could not read the file.", Toast.LENGTH_LONG).show();
        }
        return sJSON;
    }


    /**
     * Get data of post images
     *
     * @param mCurrentPhotoPath - Path of current image
     * @param data              - Image data
     */
    public String getImageData(String mCurrentPhotoPath, Intent data) {

        String imagePath = "";
        String sJSON = "";
        // A null photo path skips all work and returns an empty string without a toast.
        if (mCurrentPhotoPath != null) {
            try {
                if (data != null) {
                    Uri uri = data.getData();
                    boolean fromCamera = false;
                    // A file: scheme or a null URI counts as a camera shot, and a content URI goes
                    // through Utilities.getPath; a non-null URI with no scheme also takes the
                    // getPath branch.
                    if (uri != null && uri.getScheme() != null)
                        fromCamera = uri.getScheme().contains("file");
                    else if (uri == null) {
                        fromCamera = true;
                    }

                    if (fromCamera) {
                        // Camera shots use the URI's path when present, otherwise the path the
                        // caller prepared for the capture.
                        if (uri != null)
                            imagePath = uri.getPath();
                        else {
                            imagePath = mCurrentPhotoPath;
                        }
                        //Add Captured Image to Gallery
                        Utilities.addMediaToGallery(mCurrentPhotoPath);

                    } else {

                        try {
                            imagePath = Utilities.getPath(uri);
                        } catch (Exception e) {
                            // On failure imagePath stays empty and is still passed on to
                            // compression.
                            SCLog.error(e.getMessage());
                        }

                    }
                } else {
                    // With no result intent, the image is taken to be at mCurrentPhotoPath, which
                    // is also sent to the media scanner.
                    imagePath = mCurrentPhotoPath;
                    galleryAddPic(mCurrentPhotoPath);

                }

                /***
                 * Compress Image Size
                 */
                CompressPostedImage compress = new CompressPostedImage(mContext);
                // Everything after this line reads the compressed file returned here, not the
                // original.
                imagePath = compress.compressImage(imagePath);

                String strPath = imagePath;
                InputStream inputStream = new FileInputStream(imagePath);
                String encodedImage = Base64.encodeToString(Utilities.getBytes(inputStream), Base64.DEFAULT);
                long lengthbmp = Utilities.getFileSize(imagePath);
                SCLog.debug("lengthbmp============>>> " + lengthbmp);
                // The name is the part after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg".
                String fileName = strPath.substring(strPath.lastIndexOf("/") + 1);
                SCLog.debug("fileName============= " + fileName);
                ImagePath oPath = new ImagePath(13, strPath, strPath, encodedImage, Utilities.getFileExt(strPath), fileName,lengthbmp);
                ArrayList<ImagePath> lstPath = new ArrayList<ImagePath>();
                lstPath.add(oPath);
                Type typeImagePath = new TypeToken<ArrayList<ImagePath>>() {
                }.getType();
                sJSON = new Gson().toJson(lstPath, typeImagePath);
                SCLog.debug("Jsondajsta===" + sJSON);
            } catch (Exception ex) {
                SCLog.error(ex.getMessage());
                // Any read, compression or encoding error lands here; the method then returns an
                // empty string.
                Toast.makeText(mContext, "Could not read the picture.", Toast.LENGTH_LONG).show();
            }
        }
        return sJSON;
    }

    /**
     * Add a pic to Gallery
     *
     * @param mCurrentPhotoPath - image path to added to gallery
     */
    public void galleryAddPic(String mCurrentPhotoPath) {
        // Broadcasts a media-scan request for the file so it appears in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }
}
