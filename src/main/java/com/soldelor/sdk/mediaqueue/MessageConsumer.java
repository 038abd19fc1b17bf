/*
 * Runnable that blocks on the given queue, takes MediaData items in arrival order and prints each
 * item's message cmi to standard output. An interrupt while it waits ends the loop and prints the
 * stack trace.
 */
package com.soldelor.sdk.mediaqueue;

import com.soldelor.sdk.pojo.MediaData;

import java.util.concurrent.BlockingQueue;

public class MessageConsumer implements Runnable {

	private BlockingQueue<MediaData> queue;

	public MessageConsumer(BlockingQueue<MediaData> q) {
		this.queue = q;
	}

	public void run() {
		try {
			while (true) {
				MediaData mediaData = queue.take();
				if (mediaData == null)
					break;
				System.out.println(("Data:->" + mediaData.getMessage().getCmi()));
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
