/*
 * Holds two bounded blocking queues behind static accessors: one of MediaData with room for 5
 * items and one of DownloadMedia with room for 10. The static initializer builds the instance when
 * the class loads, so both getters return ready queues even if getInstance is never called.
 */
package com.soldelor.sdk.mediaqueue;

import com.soldelor.sdk.pojo.DownloadMedia;
import com.soldelor.sdk.pojo.MediaData;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Initiator {

	private static Initiator initiator = new Initiator();

	private static BlockingQueue<MediaData> queue;
	private static BlockingQueue<DownloadMedia> downloadQueue;

	private Initiator() {
		// At capacity, put blocks the caller and offer returns false.
		queue = new ArrayBlockingQueue<MediaData>(5);
		downloadQueue = new ArrayBlockingQueue<DownloadMedia>(10);
	}

	public static Initiator getInstance() {
		if (initiator == null)
			initiator = new Initiator();
		return initiator;
	}

	public static BlockingQueue<MediaData> getQueue() {
		return queue;
	}

	public static BlockingQueue<DownloadMedia> getDownloadQueue() {
		return downloadQueue;
	}

}
