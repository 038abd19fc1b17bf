package com.soldelor.android;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread that runs posted runnables one after another, in the order they
 * were posted.
 */
public class DispatchQueue extends HandlerThread {

	private final Handler handler;

	public DispatchQueue(String threadName) {
		super(threadName);
		// Must run before getLooper(), which returns null for a thread that has not started and
		// otherwise waits until the looper exists.
		start();
		handler = new Handler(getLooper());
	}

	public void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}
}
