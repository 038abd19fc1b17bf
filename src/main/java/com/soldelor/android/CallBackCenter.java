package com.soldelor.android;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Observer hub of the library. Observers register for a notification id and
 * receive every notification posted with that id, on the posting thread.
 * Observers that do not implement CallBackCenterDelegate are kept but not called.
 */
public class CallBackCenter {

	/** Instance of CallBackCenter */
	private volatile static CallBackCenter Instance = null;
	/** Observers of each notification id */
	private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<Integer, ArrayList<Object>>();

	private CallBackCenter() {
	}

	/**
	 * Get the singleton instance.
	 * @return CallBackCenter
	 */
	public static CallBackCenter getInstance() {
		// Double-checked locking: the field is volatile, so a thread that sees it non-null also
		// sees a fully built instance. The local copy saves a second volatile read.
		CallBackCenter localInstance = Instance;
		if (localInstance == null) {
			synchronized (CallBackCenter.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new CallBackCenter();
				}
			}
		}
		return localInstance;
	}

	/**
	 * Register an observer for a notification id. Adding the same observer
	 * twice for one id keeps one entry.
	 * @param observer
	 * @param id notification id
	 */
	public void addObserver(Object observer, int id) {
		// Every access to the map and its lists holds this lock, including the copy taken in
		// postNotificationName.
		synchronized (observers) {
			ArrayList<Object> list = observers.get(id);
			if (list == null) {
				list = new ArrayList<Object>();
				observers.put(id, list);
			}
			// Duplicates are found with equals(), not identity.
			if (!list.contains(observer)) {
				list.add(observer);
			}
		}
	}

	/**
	 * Unregister an observer from a notification id.
	 * @param observer
	 * @param id notification id
	 */
	public void removeObserver(Object observer, int id) {
		synchronized (observers) {
			ArrayList<Object> list = observers.get(id);
			if (list != null) {
				list.remove(observer);
				if (list.isEmpty()) {
					// An id with no observers left is dropped, so the map never keeps empty lists.
					observers.remove(id);
				}
			}
		}
	}

	/**
	 * Deliver a notification to every observer of the id. Works on a copy of
	 * the observer list, so observers may add or remove themselves meanwhile.
	 * @param id notification id
	 * @param args notification data
	 */
	public void postNotificationName(int id, Object... args) {
		ArrayList<Object> copy;
		synchronized (observers) {
			ArrayList<Object> list = observers.get(id);
			if (list == null) {
				return;
			}
			// Delivery runs outside the lock, so observers may call add or remove without blocking
			// other threads.
			copy = new ArrayList<Object>(list);
		}
		for (Object observer : copy) {
			// Other observers are skipped silently.
			if (observer instanceof CallBackCenterDelegate) {
				((CallBackCenterDelegate) observer).didReceivedNotification(id, args);
			}
		}
	}

	public interface CallBackCenterDelegate {
		void didReceivedNotification(int id, Object... args);
	}
}
