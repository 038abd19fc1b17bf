/*
 * Thin facade over ChatDbHelper: each public method other than the constructor calls the helper
 * method of the same name with its own arguments and returns whatever the helper returns. Queries,
 * cursors, inserts and deletions therefore all behave as ChatDbHelper defines them. Building a
 * connector is what sets the helper, and every instance shares it.
 */
package com.soldelor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Representative;

import java.util.List;
import java.util.Queue;

public class ChatDbConnector {

	/**
	 * Static, so every connector shares it. Each constructor call overwrites it with what
	 * ChatDbHelper.getInstance returns, and the methods below use the latest value.
	 */
	private static ChatDbHelper dbHelper = null;

	public ChatDbConnector(Context ctxt) {
		// Passing the application context instead of ctxt hands the helper the process-wide
		// context rather than a short-lived one such as an Activity.
		dbHelper = ChatDbHelper.getInstance(ctxt.getApplicationContext());
	}

	public SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}
	
	public void deleteMediaUsingCid(String cid) {
		dbHelper.deleteMediaUsingCid(cid);
	}

	public SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	public Queue<MyMessage> getUnsentMessages() {
		return dbHelper.getUnsentMessages();
	}

	public Queue<MediaData> getUnsentMediaMessages() {
		return dbHelper.getUnsentMediaMessages();
	}

	public void addMedia(Chat chat) {
		dbHelper.addMedia(chat);
	}

	public void dropAllTables() {
		dbHelper.dropAllTables();
	}

	public Cursor getRecentConversations() {
		return dbHelper.getRecentConversations();
	}

	public void addRecentConverstion(Chat chat, String readStatus) {
		dbHelper.addRecentConverstion(chat, readStatus);
	}

	public void deleteMessages(String cId) {
		dbHelper.deleteMessages(cId);
	}

	public int getCounter(String cId) {
		return dbHelper.getCounter(cId);
	}

	public void deleteRecentConversation(String cId) {
		dbHelper.deleteRecentConversation(cId);
	}

	public void setCounter(String cId) {
		dbHelper.setCounter(cId);
	}

	public String getLastMsgId() {
		return dbHelper.getLastMsgId();
	}

	public Representative getAdminId(String cId) {
		return dbHelper.getAdminId(cId);
	}

	public void setAdminId(String cId, String adminId, String sType) {
		dbHelper.setAdminId(cId, adminId, sType);
	}

	public Cursor getStreamsMessageCursor(String cId) {
		// Always passes 0 as the second argument, so callers of this method cannot choose another
		// value.
		return dbHelper.getStreamsMessageCursor(cId, 0);
	}

	public int getTotalChatCount() {
		return dbHelper.getTotalChatCount();
	}

	public Cursor getNotification(String msgId) {
		return dbHelper.getNotification(msgId);
	}

	public List<Media> getMedia(String msgId) {
		return dbHelper.getMedia(msgId);
	}

	public List<Media> getMediaUsingLocalMsgId(String msgId) {
		return dbHelper.getMediaUsingLocalMsgId(msgId);
	}

	public void updateRecentMessageTable(String msgId, String cId) {
		dbHelper.updateRecentMessageTable(msgId, cId);
	}
	
	public void addMedia(String cId, MediaData mData, MyMessage msg){
		dbHelper.addMedia(cId, mData, msg);
	}

}
