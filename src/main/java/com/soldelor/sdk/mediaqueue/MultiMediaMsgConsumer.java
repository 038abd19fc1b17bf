/*
 * Worker thread that drains a blocking queue of MediaData and handles one item at a time, in queue
 * order. For each item it uploads the item's files together with its message serialised to JSON,
 * sending them to the item's URL. It reports the outcome as an ACTION_RESP broadcast carrying
 * msgId, taken from the message cmi, and a status. Any exception or interrupt that reaches run
 * ends the thread.
 */
package com.soldelor.sdk.mediaqueue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelor.android.Constants;
import com.soldelor.android.HTTPHandler;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MyMessage;

import java.util.concurrent.BlockingQueue;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMediaMsgConsumer extends Thread {
	public static final String ACTION_FAILED = "UPLOAD_IMAGE_MESSAGE_FAILED";
	public static final String ACTION_PROGRESS = "UPLOAD_IMAGE_MESSAGE_PROGRESS";
	public static final String ACTION_RESP = "UPLOAD_IMAGE_MESSAGE_PROCESSED";

	String TAG = "MultiMediaMsgConsumer";
	private TaskStackBuilder stackBuilder;
	Context ctxt;

	HttpPost post;

	public MultiMediaMsgConsumer(BlockingQueue<MediaData> q, Context ctxt) {
		this.queue = q;
		this.ctxt = ctxt;
	}

	private BlockingQueue<MediaData> queue;

	/**
	 * Aborts the HTTP request held in post, if one is set; when post is null it does nothing.
	 */
	public void stopRequest() {
		if (post != null)
			post.abort();
	}

	public void run() {
		MediaData mediaData = null;
		Log.d(this.getClass().getName(), "thread calling!!!!!" + queue.size());
		try {
			while (true) {
				// Blocks while the queue is empty, so the thread waits here between uploads.
				mediaData = queue.take();
				if (mediaData == null)
					break;
				Log.d(TAG,
						"mediaData uri to upload=====  " + mediaData.getUris());
				sendMedia(mediaData);
				// Cleared after each send so the catch below re-queues only an item whose send
				// threw.
				mediaData = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception, including an interrupt, puts an item not yet sent back and ends the
			// thread. add throws IllegalStateException if the queue is already full.
			if (mediaData != null)
				this.queue.add(mediaData);
		}
	}

	/**
	 * Synchronized on this consumer, so a call from another thread waits for an upload already in
	 * progress.
	 */
	public synchronized void sendMedia(MediaData mediaData) {
		String url = mediaData.getUrl();
		MyMessage message = null;
		Intent intent = null;
		try {
			message = mediaData.getMessage();
			Gson gson = new Gson();
			// Gson writes every non-transient field of MyMessage, so a field added to that class
			// goes into the upload too.
			String messageJson = gson.toJson(message, MyMessage.class);

			if (Constants.DEBUG_VERSION)
				Log.d(TAG, "messageJson--------- " + messageJson);

			// One intent is built up front and reused by every outcome below. putExtra on an
			// existing key replaces its earlier value.
			intent = new Intent(ACTION_RESP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String response = null;
			try {
				// Blocks until the upload returns. The body is read below as a JSON object with a
				// string code.
				response = HTTPHandler.UploadMultipleFile(
						mediaData.getUris(), messageJson, url);
				if (Constants.DEBUG_VERSION)
					Log.d(TAG, "response--------- " + response);
			} catch (Exception e) {
				// A thrown upload reports status 2 here and leaves response null for the parsing
				// that follows.
				intent.putExtra("msgId", message.getCmi());
				intent.putExtra("status", 2);
				ctxt.sendOrderedBroadcast(intent, null);
			}
			try {
				String code = null;
				try {
					code = new JSONObject(response).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// "200" sends status 1; "202" and any other code send status 2 as an ordered
				// broadcast.
				if (code != null && code.equals("200")) {
					intent.putExtra("msgId", message.getCmi());
					intent.putExtra("status", 1);
					ctxt.sendBroadcast(intent);
				} else if ("202".equals(code)) {
					intent.putExtra("msgId", message.getCmi());
					intent.putExtra("status", 2);
					ctxt.sendOrderedBroadcast(intent, null);
				} else {
					Log.d(this.getClass().getName(),
							"unable to upload file!!!!!");
					intent.putExtra("msgId", message.getCmi());
					intent.putExtra("status", 2);
					ctxt.sendOrderedBroadcast(intent, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, " file sent!");

		} catch (Exception e) {
			e.printStackTrace();
			intent.putExtra("msgId", message.getCmi());
			intent.putExtra("status", 2);
			ctxt.sendOrderedBroadcast(intent, null);
		}
	}

}
