/*
 * Declares one hook: subclasses return the directory File for a named album.
 */
package com.veldania.seller;

import java.io.File;

abstract class SCSellerStorageDir {
    public abstract File getAlbumStorageDir(String albumName);
}
