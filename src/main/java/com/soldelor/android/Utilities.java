package com.soldelor.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.MyMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utilities {

	/** Queue thread for work that must leave the calling thread */
	public static volatile DispatchQueue stageQueue = new DispatchQueue("stageQueue");

	/**
	 * Whether the active network of the device is connected.
	 * @return true when connected
	 */
	public static boolean checkInternetConnection() {
		// Needs SoldeLorSDK.applicationContext to be set before the first call.
		ConnectivityManager cm = (ConnectivityManager) SoldeLorSDK.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo() returns null when no network is active.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * POST json to url.
	 * @return response body
	 * @throws IOException
	 */
	public static String postToUrl(String url, String json) throws IOException {
		return HTTPHandler.postToUrl(url, json);
	}

	/**
	 * Post a chat message as JSON.
	 * @param url message post url
	 * @param message
	 * @return response body
	 * @throws IOException
	 */
	public static String dispatchMessage(String url, MyMessage message)
			throws IOException {
		String json = GsonContextLoader.getGsonContext().toJson(message);
		if (Constants.DEBUG_VERSION) {
			Log.d(Utilities.class.getName(), "message json=====  " + json);
		}
		return postToUrl(url, json);
	}

	/**
	 * Time to show for a stored timestamp, e.g. "05 Mar 2024, 03:45 PM".
	 * @param millisText milliseconds since 1970 as text, counted in the zone from
	 * @param from zone the timestamp is stored in
	 * @param to zone to show the time in
	 * @return the formatted time, or millisText when it is not a number
	 */
	public static String convertTime(String millisText, TimeZone from,
			TimeZone to) {
		try {
			long time = Long.parseLong(millisText);
			// Moves the value out of the from zone. With from at +05:30, 19800000 ms are
			// subtracted.
			time -= from.getOffset(time);
			// Created per call, since SimpleDateFormat is not thread-safe. Month name and AM/PM
			// follow the default locale.
			SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
			format.setTimeZone(to);
			return format.format(new Date(time));
		} catch (NumberFormatException e) {
			// A null or non-numeric text ends up here and is returned unchanged.
			Log.e("SoldeLor", "" + e.getMessage());
			return millisText;
		}
	}

	/**
	 * Decode a URL-encoded (UTF-8) url.
	 * @param url
	 * @return decoded url
	 */
	public static String decodeUrl(String url) {
		try {
			// UTF-8 is always supported, so the fallback keeps the input only in theory.
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return url;
		}
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown only for a view that has focus, so focus is requested first.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hide the soft keyboard; nothing to do when no view has the focus.
	 * @param view the focused view, may be null
	 */
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Debug builds only: copy the chat database to the app's external files
	 * dir, where it can be pulled from the device.
	 */
	public static void saveDatabase() {
		if (!Constants.DEBUG_VERSION) {
			return;
		}
		final Context context = SoldeLorSDK.applicationContext;
		// Runs on stageQueue so the file copy stays off the caller's thread. Failures are only
		// logged.
		stageQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					File source = context.getDatabasePath("chat_android.db");
					File target = new File(context.getExternalFilesDir(null),
							source.getName());
					copy(new FileInputStream(source), target);
					Log.d(Utilities.class.getName(), "database copied to " + target);
				} catch (Exception e) {
					Log.e("SoldeLor", "" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Copies the stream into the target file and closes both.
	 */
	public static void copy(InputStream in, File target) throws IOException {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				// Copies in 8 KB chunks; read() returns -1 at end of stream.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			// The input stream is closed even when the target file can't be opened.
			in.close();
		}
	}
}
