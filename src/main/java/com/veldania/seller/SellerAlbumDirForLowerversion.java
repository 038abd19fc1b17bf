package com.veldania.seller;

import android.os.Environment;

import java.io.File;

/**
 * Keeps albums under DCIM on the external storage, for versions without a public Pictures
 * directory.
 */
public final class SellerAlbumDirForLowerversion extends SCSellerStorageDir {

    private static final String CAMERA_DIR = "/DCIM/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Plain string join: root + "/DCIM/" + "Shop" gives .../DCIM/Shop. An albumName with
        // slashes adds more levels.
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
