/*
 * Stores chat data in one SQLite file with three tables: Messages for individual messages, media
 * for attachment rows, and recentChat for one summary row per conversation id (cid). getInstance
 * hands out a single process-wide helper, and each method opens the database through
 * getReadableDatabase or getWritableDatabase when it runs. addRecentConverstion keeps each
 * recentChat row's last message, status and unread count current, and the setter, getter and
 * delete methods work on the same rows by cid. The media methods write and read attachment rows
 * keyed by localMsgId and msgId. The two getUnsent methods collect Messages rows whose status is
 * '0' into shared queues, using a shared set of local message ids to skip duplicates.
 */
package com.soldelor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelor.android.Constants;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MediaQueue;
import com.soldelor.sdk.pojo.MessageQueue;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Representative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class ChatDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "ChatDBHelper";
	/**
	 * Holds the helper created by the first getInstance call; later calls return it and ignore
	 * their context argument.
	 */
	private static ChatDbHelper instance = null;

	public static ChatDbHelper getInstance(Context context) {
		// The application context is stored rather than the caller's, so the static instance
		// refers to the application and not to whatever component asked for it.
		if (instance == null)
			instance = new ChatDbHelper(context.getApplicationContext());
		return instance;
	}

	public ChatDbHelper(Context context) {
		// Version 1 is passed here. The platform calls onUpgrade only when this number is higher
		// than the version stored in the file.
		super(context, "chat_android.db", null, 1);
	}

	/**
	 * This method is used to drop all the tables and create them again.
	 */
	public void dropAllTables() {
		SQLiteDatabase db = null;
		try {
			// The drops run in order inside one try. If one fails, for example because that table
			// does not exist, the later drops and onCreate are skipped and the exception is only
			// printed.
			db = this.getWritableDatabase();
			db.execSQL("DROP TABLE Messages;");
			db.execSQL("DROP TABLE recentChat;");
			db.execSQL("DROP TABLE media;");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// msgId and lmi are UNIQUE, so a second row repeating either value is rejected by SQLite.
		db.execSQL("CREATE TABLE Messages ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "tstamp LONG,"
				+ "srcId LONG," + "destId LONG," + "msg TEXT," + "msgType INT,"
				+ "status INT," + "msgId TEXT UNIQUE," + "chattingTo TEXT,"
				+ "lmi TEXT UNIQUE," + "bizOwnerId TEXT," + "minfo TEXT,"
				+ "stype TEXT);");

		// The media table has no declared key, so rows are told apart only by SQLite's implicit
		// rowid, which addMedia(Chat) relies on.
		db.execSQL("CREATE TABLE media (" + "mimeType TEXT,"
				+ "msgId TEXT," + "localMsgId TEXT," + "fileExtension TEXT,"
				+ "mBUrl TEXT," + "fileId TEXT," + "size TEXT,"
				+ "localPath TEXT," + "status INTEGER," + "duration TEXT, "
				+ "cid TEXT," + "caption TEXT" + ");");

		// Each cid has at most one row, which is what lets the other methods update, read and
		// delete by cid. count defaults to -1 only where an insert leaves it out.
		db.execSQL("CREATE TABLE recentChat (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "cid TEXT UNIQUE NOT NULL," + "lastMsgId TEXT,"
				+ "lastMsg TEXT," + "count integer DEFAULT -1,"
				+ "endUserId TEXT," + "tstamp LONG," + "status  integer ,"
				+ "lmi TEXT ," + "baseUrl TEXT ," + "endUserName TEXT ,"
				+ "endUserPic TEXT ," + "msgType TEXT," + "bizId TEXT,"
				+ "owerId TEXT," + "bizName TEXT," + "direction TEXT,"
				+ "bizPic TEXT," + "adminId TEXT," + "isBlocked TEXT,"
				+ "productId TEXT" + ");");

		db.execSQL("CREATE UNIQUE INDEX cid ON recentChat(cid ASC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

		// Stored version 1 returns at once, so an upgrade from version 1 keeps all tables and
		// their data.
		if (oldVersion == 1)
			return;

		// Destroy old database:
		Log.w(TAG, "Destroying old data during upgrade");

		db.execSQL("DROP TABLE Messages;");
		db.execSQL("DROP TABLE recentChat;");

		// Recreate new database:
		onCreate(db);
	}

	/**
	 * Returns up to 100 conversations, newest tstamp first, or null if the query throws. The
	 * caller owns the cursor and must close it.
	 */
	public Cursor getRecentConversations() {
		SQLiteDatabase db = null;
		Cursor c = null;
		String[] columns = {
				"_id",
				"cid",
				"lastMsgId",
				"owerId",
				"lastMsg",
				"count",
				"endUserId",
				"tstamp",
				"status",
				"lmi",
				"endUserPic",
				"baseUrl",
				"endUserName",
				"msgType",
				"bizId",
				"owerId",
				"bizName",
				"direction",
				"bizPic",
				"adminId",
				"isBlocked"};
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String whereClause = null;
		String orderBy = null;
		String limitnum = "100";
		try {
			db = this.getReadableDatabase();

			orderBy = "tstamp DESC";
			c = db.query("recentChat", columns, whereClause, selectionArgs,
					groupBy, having, orderBy, limitnum);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * to get max id of recent chat table
	 */
	public int getMaxRecentId() {
		SQLiteDatabase db = null;

		// max(_id) over an empty table yields one row holding NULL, so the result stays 0. It is
		// also 0 if anything throws. With ids 1 to 5 the result is 5.
		int maxId = 0;
		try {
			db = this.getWritableDatabase();
			String[] selectionArgs = null;
			String Query = "Select max(_id) as id  from recentChat";
			Cursor cursor = db.rawQuery(Query, selectionArgs);

			if (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("id")) != null) {
					maxId = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("id")));
				}

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxId;
	}

	/**
	 * This upserts the recentChat row for chat.getcId(). The existing row decides between update
	 * and insert. In both branches the end-user fields come from the receiver when the current
	 * user sent the message, and from the sender otherwise. chat.getS(), chat.getBiz() and
	 * SoldeLorSDK.getUserId() must not be null, or this method throws, because nothing here catches
	 * exceptions.
	 */
	public void addRecentConverstion(Chat chat, String readStatus) {

		Gson gson = GsonContextLoader.getGsonContext();
		gson.toJson(chat);

		SQLiteDatabase db = null;

		db = this.getWritableDatabase();
		// count(*) always returns exactly one row. Because cid is unique, rowCount ends up as 0
		// (insert branch) or 1 (update branch).
		String coutQuery = "Select count (*),tstamp  from recentChat where cid = ?";

		int rowCount = 0;
		Cursor cur = db.rawQuery(coutQuery, new String[] { String.valueOf(chat.getcId()) });

		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				rowCount = cur.getInt(0);
				cur.getString(1);

			}
			cur.close();
		}

		if (rowCount > 0) {

			// The stored counter is read before the update so the new value can be derived from
			// it. A row that never got an explicit count holds the default -1, so one unread
			// message takes it to 0.
			int count = getCounter(chat.getcId());

			ContentValues updateValues = new ContentValues();

			// Example: readStatus "-1", getS() is another user, getRs() null, stored count 3, so 4
			// is written. If getRs() is "1", the stored 3 is written back unchanged. If the
			// current user is getS(), count is not put at all and the column keeps its value.
			if (readStatus != null && ("-1").equals(readStatus)) {
				if (!(SoldeLorSDK.getUserId()).equals(chat.getS().getId())) {
					if (chat.getRs() == null || !"1".equals(chat.getRs())) {
						count++;
					}

					updateValues.put("count", count);
				}
			}

			updateValues.put("lmi", chat.getCmi());

			if(chat.getBiz()!=null)
				updateValues.put("bizName", chat.getBiz().getN());

			// getRs() "1" takes precedence over readStatus. It gives -1 when another user is
			// getS() and 2 when the current user is. Otherwise readStatus "-1", "0", "1" or "2"
			// maps to the same integer. Any other value leaves status unset: unchanged here, NULL
			// in a new row.
			if (chat.getRs() != null && "1".equals(chat.getRs())) {
				
				if (!(SoldeLorSDK.getUserId()).equals(chat.getS().getId())) {
					updateValues.put("status", -1);
				} else if ((SoldeLorSDK.getUserId()).equals(chat.getS().getId())) {
					updateValues.put("status", 2);
				}

			} else if (readStatus != null && "-1".equals(readStatus)) {
				updateValues.put("status", -1);

			} else if (readStatus != null && "0".equals(readStatus)) {
				updateValues.put("status", 0);

			} else if (readStatus != null && "1".equals(readStatus)) {
				updateValues.put("status", 1);

			} else if (readStatus != null && "2".equals(readStatus)) {
				updateValues.put("status", 2);

			}

			updateValues.put("isBlocked", chat.getmInfo());

			updateValues.put("lastMsgId", chat.getId());
			updateValues.put("lastMsg", chat.getT());
			// the end user is the receiver if the message was sent by the
			// current user, otherwise the sender

			if (chat.getS().getId().equalsIgnoreCase(SoldeLorSDK.getUserId())) {
				// The name is overwritten only when it is non-null, so an earlier name survives.
				// The picture, baseUrl and id fields are overwritten even with null. The insert
				// branch below writes the name directly, even when it is null.
				if (chat.getR().getN() != null) {
					updateValues.put("endUserName", chat.getR().getN());
				} 

				updateValues.put("endUserPic", chat.getR().getUimg());
				updateValues.put("baseUrl", chat.getR().getmBUrl());
				updateValues.put("endUserId", chat.getR().getId());
				updateValues.put("adminId", chat.getR().getId());
				
			} else {
				if (chat.getS().getN() != null) {
					updateValues.put("endUserName", chat.getS().getN());
				} 
				
				updateValues.put("endUserPic", chat.getS().getUimg());
				updateValues.put("baseUrl", chat.getS().getmBUrl());
				updateValues.put("endUserId", chat.getS().getId());
				updateValues.put("adminId", chat.getS().getId());
				
			}

			updateValues.put("tstamp", chat.getSon());

			updateValues.put("owerId", chat.getoId());
			updateValues.put("bizId", chat.getBiz().getbId());

			// getTy() "2-1" becomes msgType "1", "2-2" becomes "2", and "2-6" becomes "3" with
			// productId taken from getT(). Any other type leaves msgType as it was in an update,
			// or NULL in a new row.
			if (("2-1").equals(chat.getTy())) {
				updateValues.put("msgType", "1");
			} else if ("2-6".equals(chat.getTy())){
				Gson gsonContext=GsonContextLoader.getGsonContext();
				// getT() is parsed as Product JSON. If parsing throws, the exception leaves this
				// method before any row is written, because nothing here catches it.
				Product product=gsonContext.fromJson(chat.getT(), Product.class);
				updateValues.put("productId", product.getProduct_id());
				updateValues.put("msgType", "3");
			} else if (("2-2").equals(chat.getTy())) {
				updateValues.put("msgType", "2");
			}
			updateValues.put("cid", chat.getcId());

			updateValues.put("bizPic", chat.getBiz().getBimg());

			db = this.getWritableDatabase();
			// direction is written only when the row is first inserted; this update leaves it as
			// stored.
			db.update("recentChat", updateValues, "cid = ?",
					new String[] { chat.getcId() });

		} else {
			ContentValues values = new ContentValues();
			values.put("cid", chat.getcId());
			values.put("tstamp", chat.getSon());
			values.put("lastMsg", chat.getT());
			values.put("lastMsgId", chat.getId());
			values.put("lmi", chat.getCmi());

			if ((SoldeLorSDK.getUserId()).equalsIgnoreCase(chat.getS()
					.getId())) {
				values.put("endUserName", chat.getR().getN());
				values.put("endUserId", chat.getR().getId());
				values.put("endUserPic", chat.getR().getUimg());
				values.put("baseUrl", chat.getR().getmBUrl());
				values.put("adminId", chat.getR().getId());
				
			} else {

				values.put("endUserName", chat.getS().getN());
				values.put("endUserId", chat.getS().getId());
				values.put("endUserPic", chat.getS().getUimg());
				values.put("baseUrl", chat.getS().getmBUrl());
				values.put("adminId", chat.getS().getId());

			}
			values.put("bizName", chat.getBiz().getN());
			values.put("direction", chat.getsType());
			values.put("owerId", chat.getoId());
			values.put("bizId", chat.getBiz().getbId());

			if (("2-1").equals(chat.getTy())) {
				values.put("msgType", "1");

			} else if ("2-6".equals(chat.getTy())) {
				Gson gsonContext=GsonContextLoader.getGsonContext();
				Product product=gsonContext.fromJson(chat.getT(), Product.class);
				values.put("productId", product.getProduct_id());
				values.put("msgType", "3");
				
			}
			else if (("2-2").equals(chat.getTy())) {
				values.put("msgType", "2");
			}
			values.put("bizPic", chat.getBiz().getBimg());

			if (chat.getRs() != null && "1".equals(chat.getRs())) {
				if (!(SoldeLorSDK.getUserId()).equals(chat.getS().getId())) {
					values.put("status", -1);
				} else if ((SoldeLorSDK.getUserId()).equals(chat.getS().getId())) {
					values.put("status", 2);
				}

			} else if (readStatus != null && "-1".equals(readStatus)) {
				values.put("status", -1);

			} else if (readStatus != null && "0".equals(readStatus)) {
				values.put("status", 0);

			} else if (readStatus != null && "1".equals(readStatus)) {
				values.put("status", 1);

			} else if (readStatus != null && "2".equals(readStatus)) {
				values.put("status", 2);

			}

			// New rows start with an unread count of 0 when the message is already read (rs "1"
			// or readStatus "1") or was sent by the current user, and 1 otherwise.
			if (chat.getRs() == null || !"1".equals(chat.getRs())) {
				if (readStatus != null && "1".equals(readStatus)
						|| (SoldeLorSDK.getUserId()).equals(chat
								.getS().getId())) {
					values.put("count", 0);
				} else {
					values.put("count", 1);
				}

			} else {
				values.put("count", 0);
			}

			values.put("isBlocked", chat.getmInfo());

			
			// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
			// throwing, so a rejected row is silently dropped.
			db.insert("recentChat", null, values);
		}

	}

	/**
	 * Resets the unread counter of one conversation to 0. When no row has that cid, nothing
	 * changes.
	 */
	public void setCounter(String cid) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("count", 0);
			db.update("recentChat", values, "cid = ?", new String[] { cid });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored counter, or 0 when no row matches or anything fails. A NULL count makes
	 * parseInt throw, and that is caught here as well.
	 */
	public int getCounter(String cId) {
		SQLiteDatabase db = null;

		int count = 0;
		try {
			db = this.getWritableDatabase();
			String[] selectionArgs = new String[] { String.valueOf(cId) };
			String Query = "Select count from recentChat where cid= ?";
			Cursor cursor = db.rawQuery(Query, selectionArgs);
			if (cursor.moveToNext()) {
				count = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("count")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * to get last message id of messages table
	 */
	public String getLastMsgId() {

		// Stays null when Messages has no row with a non-empty msgId.
		String msgId = null;
		SQLiteDatabase db = null;
		// Rows with an empty msgId are skipped. The loop keeps the last row read, and because of
		// "limit 1" that is the newest by tstamp.
		StringBuffer query = new StringBuffer(
				"select msgId from  Messages  where msgId!=\"\" order by tstamp desc limit 1");
		if (Constants.DEBUG_VERSION) {
			Log.d(this.getClass().getName(), "query==========  " + query);
		}

		try {
			db = this.getReadableDatabase();
			Cursor cur = db.rawQuery(query.toString(), null);
			while (cur.moveToNext()) {
				msgId = cur.getString(0);

			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgId;
	}

	/**
	 * deletes the recent chat row of the given cId
	 * 
	 * @param cId
	 */
	public void deleteRecentConversation(String cId) {
		// Removes only the recentChat summary row. Messages and media rows for the same
		// conversation remain until deleteMessages and deleteMediaUsingCid are called.
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			String tableName = "recentChat";
			String whereClause = "cid = ?";
			String[] whereArgs = new String[] { cId };
			db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method is used to delete messages from the table
	 * 
	 * @param cId
	 */
	public void deleteMessages(String cId) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			String tableName = "Messages";
			// A conversation's messages are matched through the chattingTo column, which holds the
			// cid.
			String whereClause = "chattingTo" + " = ?";
			String[] whereArgs = new String[] { cId };
			db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sets the admin id of a recent chat, inserting the chat row if it does
	 * not exist yet.
	 * 
	 * @param cId
	 * @param adminId
	 * @param sType
	 */
	public void setAdminId(String cId, String adminId, String sType) {
		SQLiteDatabase db = null;
		try {

			// The check for an existing row runs before any write, so that an update goes to an
			// existing row and an insert creates a new one. An inserted row holds only adminId,
			// cid, direction and an unread count of 0.
			int count = checkExistingChat(cId);
				db = this.getReadableDatabase();
			if (count > 0) {
				ContentValues values = new ContentValues();
				values.put("adminId", adminId);
				db.update("recentChat", values, "cid = ?", new String[] { cId });
			} else {
				ContentValues values = new ContentValues();
				values.put("adminId", adminId);
				values.put("cid", cId);
				values.put("direction", sType);
				values.put("count", 0);
				db.insert("recentChat", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * check existing chat partner inside recentChat table for particular cId.
	 */
	private int checkExistingChat(String cId) {
		SQLiteDatabase db = null;
		// Returns 0 or 1, since cid is unique, and 0 if the query fails.
		int count = 0;
		try {
			db = this.getReadableDatabase();
			StringBuffer query = new StringBuffer(
					"select count(*) from recentChat where cid = ?");
			Cursor countCursor = db.rawQuery(query.toString(), new String[] { String.valueOf(cId) });
			countCursor.moveToFirst();
			count = countCursor.getInt(0);
			countCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * to get number of chats with unread messages
	 */

	public int getTotalChatCount() {
		SQLiteDatabase db = null;
		Cursor c = null;
		int total = 0;
		String query = "select count(*) from recentChat where count > 0";

		try {
			db = this.getReadableDatabase();
			c = db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		c.moveToFirst();

		if ((c.getCount() > 0) && (c.getColumnCount() > 0))
			total = c.getInt(0);
		return total;
	}

	/**
	 * To get the notification string using messageId at any occasion.
	 * 
	 * @param msgId
	 * @return
	 */
	public Cursor getNotification(String msgId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String query = "select * from notification where msgId = ?";
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(query, new String[] { String.valueOf(msgId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	/**
	 * Marks status 2 on every recentChat row whose lastMsgId equals msgId. If a newer message has
	 * already replaced lastMsgId, no row matches and nothing changes.
	 */
	public void updateRecentMessageTable(String msgId, String cid) {
		SQLiteDatabase db = null;
		try {
			ContentValues updateValues = new ContentValues();

			updateValues.put("status", 2);

			db = this.getWritableDatabase();
			db.update("recentChat", updateValues,
					"lastMsgId = ?", new String[] { msgId });

		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * With no matching row the loop never runs, and an empty Representative is returned rather
	 * than null. adminId becomes the user id and endUserName the first name.
	 */
	public Representative getAdminId(String cId) {
		SQLiteDatabase db = null;
		Representative rep = new Representative();
		try {
			db = this.getReadableDatabase();
			StringBuffer query = new StringBuffer(
					"select adminId,endUserName,direction,endUserId,isBlocked,productId from recentChat where cid = ?");
			Cursor cur = db.rawQuery(query.toString(), new String[] { String.valueOf(cId) });
			while (cur.moveToNext()) {
				String adminId = cur.getString(0);
				String adminName = cur.getString(1);
				String sType = cur.getString(2);
				String endUserId = cur.getString(3);
				String minfo = cur.getString(4);
				String productId=cur.getString(5);

				rep.setsType(sType);
				
				rep.setfName(adminName);
				rep.setUserId(adminId);
				rep.setEndUserId(endUserId);
				rep.setMinfo(minfo);
				rep.setProductId(productId);

			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rep;
	}

	/**
	 * When messageIdPrimaryKey is above 0, only rows inserted after that _id are returned.
	 * Ordering is by the msgId text, so "10" sorts before "9". Exceptions reach the caller, who
	 * also owns and must close the cursor.
	 */
	public Cursor getStreamsMessageCursor(String cId, int messageIdPrimaryKey) {
		

		SQLiteDatabase db = this.getReadableDatabase();

		String table = "Messages";
		String[] columns = { "_id", "tstamp", "srcId", "destId", "msg",
				"msgType", "status", "msgId", "chattingTo", "lmi", "stype" };

		String[] selectionArgs = new String[] { String.valueOf(cId) };
		String groupBy = null;
		String having = null;
		String whereClause = "chattingTo=? ";
		if (messageIdPrimaryKey > 0) {
			whereClause += " AND _id > " + messageIdPrimaryKey;
		}
		String orderBy = "msgId ASC";
		String limitnum = "2000";
		return db.query(table, columns, whereClause, selectionArgs,
				groupBy, having, orderBy, limitnum);

	}

	// getting media according to local msg Id
	public List<Media> getMediaUsingLocalMsgId(String cmi) {
		List<Media> listMedia = new ArrayList<Media>();
		String selectQuery = "SELECT  * FROM media WHERE localMsgId=?";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(cmi) });
			// Values are read by position in the media column order: 0 mimeType, 3 fileExtension,
			// 4 mBUrl, 5 fileId (given to setmUrl), 6 size, 7 localPath, 8 status, 9 duration, 11
			// caption. Reordering the table's columns would break these reads. On an empty result
			// the first read throws, and an empty list is returned.
			cursor.moveToFirst();

			do {
				Media member = new Media();
				member.setTy(cursor.getString(0));
				member.setlPath(cursor.getString(7));
				member.setmBUrl(cursor.getString(4));
				member.setmUrl(cursor.getString(5));
				member.setFe(cursor.getString(3));
				member.setS(cursor.getString(6));
				member.setStatus(cursor.getInt(8));
				member.setD(cursor.getString(9));
				member.setCaption(cursor.getString(11));

				listMedia.add(member);

			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMedia;
	}

	public List<Media> getMedia(String msgID) {
		List<Media> listMedia = new ArrayList<Media>();

		String selectQuery = "SELECT  * FROM media WHERE msgId=?";
		if (Constants.DEBUG_VERSION) {
			Log.d(this.getClass().getName(), "selectQuery==========  "
					+ selectQuery);
		}
		
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(msgID) });
			// Same column positions as getMediaUsingLocalMsgId. When no rows match, the read fails
			// and the method returns an empty list.
			cursor.moveToFirst();
			do {
				Media member = new Media();
				member.setTy(cursor.getString(0));
				member.setlPath(cursor.getString(7));
				member.setmBUrl(cursor.getString(4));
				member.setmUrl(cursor.getString(5));
				member.setFe(cursor.getString(3));
				member.setS(cursor.getString(6));
				member.setStatus(cursor.getInt(8));
				member.setD(cursor.getString(9));
				member.setCaption(cursor.getString(11));

				listMedia.add(member);

			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMedia;
	}

	// insert local media data to media table
	public void addMedia(String cId, MediaData mediaData, MyMessage message) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			// One row is written per URI, with the caption at the same index. If getCpn() is
			// shorter, the lookup throws at the first missing index; rows already inserted stay
			// and the rest are skipped.
			for (int i = 0; i < mediaData.getUris().size(); i++) {
				String filePath = mediaData.getUris().get(i);
				String caption = mediaData.getCpn().get(i);
				String size = null;
				int duration = 0;
				File file = new File(filePath);
				if (file.exists()) {
					// size stays null when the file does not exist at that path.
					size = String.valueOf(file.length());
				}

				MediaPlayer mp = MediaPlayer.create(SoldeLorSDK.applicationContext,
						Uri.fromFile(new File(filePath)));
				if (mp != null) {
					// getDuration is in milliseconds, so 65400 becomes 65 seconds. Files
					// MediaPlayer cannot open keep duration 0.
					duration = mp.getDuration() / 1000;
					mp.release();
				}
				ContentValues values = new ContentValues();
				values.put("localMsgId", message.getCmi());
				values.put("localPath", filePath);
				values.put("mBUrl", "");
				values.put("fileExtension", "");
				values.put("mimeType", message.getMediaType());
				values.put("size", size);
				// These rows start with status 3 and no msgId. addMedia(Chat) later fills msgId
				// when the same localMsgId arrives again.
				values.put("status", 3);
				values.put("duration", duration);
				values.put("cid", cId);
				values.put("caption", caption);

				long rowInserted = db.insert("media", null, values);
				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(), "rowInserted=============  "
							+ rowInserted);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// check exsting media data
	public int checkExsitingMediaData(String msgId) {
		int number = 0;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String query = "select localMsgId from media where localMsgId = ?";
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(msgId) });

			// The result is the number of media rows stored under that local message id, and 0 if
			// the query fails.
			if (cursor.getCount() != 0) {
				number = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	// stores the media of a received chat, or updates the rows already stored
	// under the same local message id
	public void addMedia(Chat chat) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			// The result decides the branch: 0 inserts new rows, and any positive count updates
			// the existing ones.
			int number = checkExsitingMediaData(chat.getCmi());
			// If media rows already exist for this local message id, they are updated instead of
			// inserted again, the i-th item into the i-th row stored for that localMsgId.
			if (number < 1) {
				for (int i = 0; i < chat.getMel().size(); i++) {

					ContentValues values = new ContentValues();
					values.put("mBUrl", chat.getmBUrl());
					values.put("size", chat.getMel().get(i).getS());
					values.put("msgId", chat.getId());
					values.put("localMsgId", chat.getCmi());
					values.put("fileExtension", chat.getMel().get(i).getFe());
					values.put("fileId", chat.getMel().get(i).getmUrl());
					values.put("cid", chat.getcId());
					values.put("size", chat.getMel().get(i).getS());
					values.put("mimeType", chat.getMel().get(i).getTy());
					values.put("status", 0);
					values.put("duration", chat.getMel().get(i).getD());
					// A getMel() item with no caption at its index gets "". A null or empty
					// getCpn() leaves caption NULL.
					if (chat.getCpn() != null && chat.getCpn().size() > 0) {
						try {
							values.put("caption", chat.getCpn().get(i));
						} catch (Exception e) {

							values.put("caption", "");
						}
					}

					db.insert("media", null, values);

				}

			} else {
				for (int i = 0; i < chat.getMel().size(); i++) {

					ContentValues values = new ContentValues();
					
					values.put("mBUrl", chat.getmBUrl());
					values.put("fileExtension", chat.getMel().get(i).getFe());
					values.put("msgId", chat.getId());
					values.put("fileId", chat.getMel().get(i).getmUrl());
					values.put("size", chat.getMel().get(i).getS());

					values.put("status", 0);

					values.put("duration", chat.getMel().get(i).getD());
					values.put("cid", chat.getcId());

					// OFFSET i picks the i-th row by rowid. With rowids 10, 11 and 12, i = 1
					// updates row 11. Extra getMel() items beyond the stored rows match nothing
					// and are not inserted. caption, mimeType and localPath keep their stored
					// values.
					int rowsAffected = db.update("media", values,
							"rowid = (select rowid from media where localMsgId = ?"
									+ " order by rowid limit 1 offset ?)",
							new String[] { chat.getCmi(), String.valueOf(i) });

					if (Constants.DEBUG_VERSION) {
						Log.d(TAG, "row affected for media for existing--> "
								+ rowsAffected);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteMediaUsingCid(String cid) {

		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			String tableName = "media";
			String whereClause = "cid" + " = ?";
			String[] whereArgs = new String[] { cid };
			db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// collects unsent text messages of the messages table into the shared
	// message queue
	public Queue<MyMessage> getUnsentMessages() {
		// getInstance is called first and its result discarded; the queue and set come from the
		// static accessors, and the same shared queue is returned to every caller.
		MessageQueue.getInstance();
		Queue<MyMessage> messageQueue = MessageQueue.getQueue();
		Set<String> set = MessageQueue.getSet();
		String whereClause = "status='0' ";
		String table = "Messages";
		String[] columns = { "_id", "tstamp", "srcId", "destId", "msg",
				"msgType", "status", "msgId", "chattingTo", "lmi", "stype" };
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.query(table, columns, whereClause, null, null,
					null, null);

			while (cur.moveToNext()) {

				MyMessage message = new MyMessage();
				String msg = cur.getString(4);
				String chattingTo = cur.getString(8);
				String destId = cur.getString(3);
				String msgType = cur.getString(5);
				String cmi = cur.getString(9);
				String stype = cur.getString(10);

				// if text messages
				if (("2-1").equals(msgType)) {

					message.setMessage(msg);
					message.setcId(chattingTo);
					message.setrId(destId);
					message.setCmi(cmi);
					message.setMsgType(msgType);
					message.setToken(SoldeLorSDK.getAuthToken());
					message.setDeviceId(SoldeLorSDK.getDeviceId());
					message.setsType(stype);
					message.setsId(SoldeLorSDK.getUserId());
					message.setCmType("chatp2pt");
					message.setcType("chatp2p");

					// The business id is the part of chattingTo before the first "_": "b12_u7"
					// gives "b12". Without "_" it is the whole string.
					String[] bizId = chattingTo.split("_");
					message.setbId(bizId[0]);

					// A message is added only if the queue does not already contain it and its cmi
					// is not in the set. This method never removes entries from the set, so a cmi
					// recorded once is not queued again by it.
					if (!messageQueue.contains(message)) {
						if (!set.contains(cmi)) {
							set.add(cmi);
							messageQueue.add(message);
						}
					} else {
						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(), "object already exists");
						}
					}

				}

			}
			cur.close();

	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messageQueue;
	}

	// collects unsent media messages of the messages and media tables into the
	// shared media queue
	public Queue<MediaData> getUnsentMediaMessages() {
		MediaQueue.getInstance();
		Queue<MediaData> messageQueue = MediaQueue.getQueue();
		Set<String> set = MediaQueue.getSet();
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The SQL already limits rows to msgType '2-2', so the '2-3' case below never matches
			// rows from this query.
			Cursor cur = db
					.rawQuery(
							"select * from Messages where status='0' AND msgType='2-2'",
							null);

			while (cur.moveToNext()) {
				MediaData mediaData = new MediaData();
				MyMessage message = new MyMessage();
				String msg = cur.getString(4);
				String chattingTo = cur.getString(8);
				String destId = cur.getString(3);
				String msgType = cur.getString(5);
				String cmi = cur.getString(9);
				// With select *, stype is the thirteenth Messages column, index 12, unlike index
				// 10 in getUnsentMessages' explicit column list.
				String stype = cur.getString(12);

				// if multimedia messages
				if ((("2-2").equals(msgType)) || (("2-3").equals(msgType))) {

					List<Media> listMedia = getMediaUsingLocalMsgId(cmi);
					List<String> caps = new ArrayList<String>();
					List<String> uris = new ArrayList<String>();
					// Only the first stored media item of each message is queued, with its caption
					// and local path.
					if ((null != listMedia) && (listMedia.size() > 0)) {
						Media media = listMedia.get(0);
						caps.add(media.getCaption());
						uris.add(media.getlPath());
						mediaData.setCpn(caps);
						mediaData.setUris(uris);
					}

					message.setCpn(caps);
					message.setMessage(msg);
					message.setcId(chattingTo);
					message.setrId(destId);
					message.setCmi(cmi);
					message.setMsgType(msgType);
					message.setToken(SoldeLorSDK.getAuthToken());
					message.setDeviceId(SoldeLorSDK.getDeviceId());
					message.setsType(stype);
					message.setsId(SoldeLorSDK.getUserId());
					message.setCmType("chatp2pm");
					message.setcType("chatp2p");
					message.setMediaType("image");
					message.setCount("1");

					mediaData.setMessage(message);

					String[] bizId = chattingTo.split("_");
					message.setbId(bizId[0]);

					// Duplicate checks work as in getUnsentMessages. An exception ends the loop,
					// but items already added stay in the returned shared queue.
					if (!messageQueue.contains(mediaData)) {
						if (!set.contains(cmi)) {
							set.add(cmi);
							messageQueue.add(mediaData);
						}
					} else {
						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(), "object already exists");
						}
					}
				}

			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageQueue;
	}

}
