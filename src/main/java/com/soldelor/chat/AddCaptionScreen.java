/*
 * onCreate opens either the camera or the picker, and onActivityResult turns the answer into
 * picturePath, which showPicture displays and sendPicture returns. photoPath is the file the
 * camera is told to write into; it becomes picturePath once the camera reports RESULT_OK.
 * onSaveInstanceState saves both paths, so a recreated activity keeps them and does not open the
 * camera or picker a second time. Each failure goes through cancel, which ends the activity with
 * RESULT_CANCELED.
 */
package com.soldelor.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldelor.android.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Takes a picture with the camera ("position" 0) or picks one from the gallery ("position" 1),
 * shows it with a caption box and returns it to the caller: "data" holds the picture's file path
 * and "caps" its caption, in matching order. Back or a cancelled pick returns RESULT_CANCELED.
 */
public class AddCaptionScreen extends AppCompatActivity {
	/**
	 * Request codes for startActivityForResult. TAKE_PICTURE is also the default of the "position"
	 * extra, so a missing extra opens the camera.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int PICK_PICTURE = 1;

	ImageView captionImage;
	EditText captionInput;
	Button sendButton;
	String photoPath;
	String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_caption_screen);
		captionImage = (ImageView) findViewById(R.id.caption_image);
		captionInput = (EditText) findViewById(R.id.caption_input);
		sendButton = (Button) findViewById(R.id.caption_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPicture();
			}
		});

		if (savedInstanceState != null) {
			// Recreated, e.g. while the camera was open: the picker's result still arrives.
			photoPath = savedInstanceState.getString("photoPath");
			picturePath = savedInstanceState.getString("picturePath");
			// While picturePath is still null, the screen stays empty until onActivityResult fills
			// it in.
			if (picturePath != null) {
				showPicture();
			}
		} else if (getIntent().getIntExtra("position", TAKE_PICTURE) == TAKE_PICTURE) {
			takePicture();
		} else {
			pickPicture();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
		outState.putString("picturePath", picturePath);
	}

	private void takePicture() {
		try {
			// The file is created before the camera starts so its path can be kept. Failing to
			// create it leads to the same cancel as a missing camera app.
			File photoFile = createImageFile();
			photoPath = photoFile.getAbsolutePath();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size picture into this file, so for TAKE_PICTURE the
			// result Intent's data is not read.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, TAKE_PICTURE);
		} catch (IOException | ActivityNotFoundException e) {
			Log.e(getClass().getName(), "camera not available: " + e);
			cancel("Camera not available");
		}
	}

	private void pickPicture() {
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType("image/*");
		try {
			startActivityForResult(pickIntent, PICK_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.e(getClass().getName(), "gallery not available: " + e);
			cancel("Gallery not available");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK ends the activity without a toast, including a camera or pick
		// the user backed out of.
		if (resultCode != RESULT_OK) {
			cancel(null);
			return;
		}
		if (requestCode == TAKE_PICTURE) {
			// For the camera, the result is the path chosen in takePicture.
			picturePath = photoPath;
		} else if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
			try {
				picturePath = getPicturePath(data.getData());
			} catch (IOException e) {
				Log.e(getClass().getName(), "picture could not be read: " + e);
			}
		}
		Log.d(getClass().getName(), "picture path=== " + picturePath);
		if (picturePath == null) {
			cancel("Picture could not be loaded");
		} else {
			showPicture();
		}
	}

	@Override
	public void onBackPressed() {
		cancel(null);
	}

	private void sendPicture() {
		ArrayList<String> arrPath = new ArrayList<String>();
		ArrayList<String> arrCaps = new ArrayList<String>();
		arrPath.add(picturePath);
		// The two lists hold one entry each and are matched by index. The caption is trimmed and
		// may be empty.
		arrCaps.add(captionInput.getText().toString().trim());
		Intent result = new Intent();
		result.putStringArrayListExtra("data", arrPath);
		result.putStringArrayListExtra("caps", arrCaps);
		setResult(RESULT_OK, result);
		finish();
	}

	private void cancel(String message) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when shared storage is not available; the app's cache
		// dir is the fallback.
		if (storageDir == null) {
			storageDir = getCacheDir();
		}
		// createTempFile puts a unique number between prefix and suffix, so two pictures taken in
		// the same second get different files.
		return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
	}

	/**
	 * A file:// Uri gives its path; a content:// Uri gives MediaStore's DATA column when that file
	 * can be read, otherwise its content is copied to a file in the cache dir.
	 */
	private String getPicturePath(Uri uri) throws IOException {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column);
				}
			} finally {
				cursor.close();
			}
		}
		// The content is copied instead when the DATA column is missing or empty, or names a file
		// this app cannot read.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(uri);
	}

	private String copyToCache(Uri uri) throws IOException {
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
				getContentResolver().getType(uri));
		// An unknown or missing MIME type leaves the extension null, so the copy is named .jpg.
		if (extension == null) {
			extension = "jpg";
		}
		File file = File.createTempFile("IMG_", "." + extension, getCacheDir());
		InputStream in = getContentResolver().openInputStream(uri);
		// openInputStream may return null. Throwing sends this case down the same path as a read
		// error, which onActivityResult logs before cancelling.
		if (in == null) {
			throw new IOException("no content for " + uri);
		}
		Utilities.copy(in, file);
		return file.getAbsolutePath();
	}

	/**
	 * Shows the picture scaled down to about the screen's width.
	 */
	private void showPicture() {
		// The target is the screen width in pixels, e.g. 1080.
		int reqSize = getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, options);
		int inSampleSize = 1;
		// The sample size doubles only while the halved picture still keeps either side at reqSize
		// or more. Example with reqSize 1080 and a 4000x3000 picture: 2000 >= 1080 gives 2, then
		// 1000 and 750 are both below, so it stops at 2 and decodes 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= reqSize
				|| options.outHeight / (inSampleSize * 2) >= reqSize) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// This is null when the file cannot be decoded, and then no picture is shown.
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
		captionImage.setImageBitmap(bitmap);
	}
}
