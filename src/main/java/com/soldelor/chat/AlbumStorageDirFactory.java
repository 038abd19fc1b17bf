package com.soldelor.chat;

import java.io.File;

/**
 * Maps an album name to the directory its pictures are stored in; each subclass decides the
 * location.
 */
abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
