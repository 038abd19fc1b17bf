/*
 * Lazily built singleton holding a ConcurrentLinkedQueue of MyMessage and a string set, lmiSet.
 * Both are static fields created by the private constructor, so getQueue and getSet return null
 * until getInstance has run once. The set is a plain HashSet and needs outside locking when
 * threads share it.
 */
package com.soldelor.sdk.mediaqueue;

import android.util.Log;

import com.soldelor.sdk.pojo.MyMessage;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {

	private static volatile MessageQueue Instance = null;

	private static Set<String> lmiSet;
	private static Queue<MyMessage> queue;

	private MessageQueue() {
		lmiSet = new HashSet<String>();
		queue = new ConcurrentLinkedQueue<MyMessage>();
	}

	public static MessageQueue getInstance() {
		// Double-checked locking: the fast path reads the volatile field once. The second read
		// inside the lock stops two threads that both saw null from each building an instance.
		MessageQueue result = Instance;
		if (result == null) {
			synchronized (MessageQueue.class) {
				result = Instance;
				if (result == null) {
					Instance = result = new MessageQueue();
					Log.d("Message queue", "singlton called!!!!!!!!!");
				}
			}
		}
		return result;
	}

	public static Queue<MyMessage> getQueue() {
		return queue;
	}

	public static Set<String> getSet() {
		return lmiSet;
	}

}
