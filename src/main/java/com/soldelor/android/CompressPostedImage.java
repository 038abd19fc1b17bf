package com.soldelor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of a picture before it is posted.
 */
public class CompressPostedImage {

	/** Longest side of the compressed picture, in pixels */
	private static final int MAX_SIDE = 1024;
	private static final int QUALITY = 80;

	/**
	 * Used only to find the cache dir.
	 */
	Context ctxt;

	public CompressPostedImage(Context context) {
		ctxt = context;
	}

	/**
	 * Decode the picture scaled down to at most MAX_SIDE pixels on its long
	 * side and write it as a JPEG into the app's cache dir.
	 * @param filePath path of the picture
	 * @return path of the compressed copy, or filePath when it can not be decoded
	 * @throws IOException
	 */
	public String compressImage(String filePath) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size; no pixels are allocated. If the file can't be decoded the size is
		// -1, the loop below never runs, and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int longSide = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		// Halves until the long side fits. For example, 4000x3000 gives 4000, 2000, 1000, so the
		// sample is 4 and the output is about 1000x750.
		while (longSide / inSampleSize > MAX_SIDE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return filePath;
		}

		File file = new File(ctxt.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			// Runs even if compress throws: the stream is closed and the bitmap memory freed.
			out.close();
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
