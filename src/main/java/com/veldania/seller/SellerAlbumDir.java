package com.veldania.seller;

import android.os.Environment;

import java.io.File;

/**
 * Keeps albums in the shared public Pictures directory.
 */
public final class SellerAlbumDir extends SCSellerStorageDir {

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Only builds the path Pictures/<albumName>; the directory may not exist yet.
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName);
    }
}
