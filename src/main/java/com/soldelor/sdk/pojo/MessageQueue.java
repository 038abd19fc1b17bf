/*
 * Builds its single instance on the first getInstance call, and only then creates the static
 * MyMessage queue and string set, so getQueue and getSet return null before that. The queue allows
 * concurrent offer and poll; the set is a plain HashSet and needs outside locking when shared.
 */
package com.soldelor.sdk.pojo;

import android.util.Log;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Separate class from com.soldelor.sdk.mediaqueue.MessageQueue with its own static queue; messages
 * added to one are not seen through the other.
 */
public class MessageQueue {

	/**
	 * volatile, so a thread that sees a non-null Instance also sees the queue and set the
	 * constructor assigned before it.
	 */
	private static volatile MessageQueue Instance = null;

	private static Set<String> lmiSet;
	private static Queue<MyMessage> queue;

	private MessageQueue() {
		lmiSet = new HashSet<String>();
		queue = new ConcurrentLinkedQueue<MyMessage>();
	}

	public static MessageQueue getInstance() {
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
