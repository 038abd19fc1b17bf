/*
 * Lazily created singleton, using double-checked locking on a volatile field, that holds an
 * unbounded ConcurrentLinkedQueue of MediaData and a HashSet of strings. Both are built in the
 * constructor, so getQueue and getSet return null before the first getInstance call. Unlike
 * Initiator's blocking queues, poll here returns null at once when the queue is empty.
 */
package com.soldelor.sdk.pojo;

import android.util.Log;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaQueue {

	private static volatile MediaQueue Instance = null;

	private static Set<String> lmiSet;
	private static Queue<MediaData> queue;

	private MediaQueue() {
		lmiSet = new HashSet<String>();
		queue = new ConcurrentLinkedQueue<MediaData>();
	}

	public static MediaQueue getInstance() {
		MediaQueue result = Instance;
		if (result == null) {
			synchronized (MediaQueue.class) {
				result = Instance;
				if (result == null) {
					Instance = result = new MediaQueue();
					Log.d("Message queue", "singlton called!!!!!!!!!");
				}
			}
		}
		return result;
	}

	public static Queue<MediaData> getQueue() {
		return queue;
	}

	public static Set<String> getSet() {
		return lmiSet;
	}
}
