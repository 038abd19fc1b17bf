package com.soldelor.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.mediaqueue.Initiator;
import com.soldelor.sdk.mediaqueue.MultiMediaMsgConsumer;
import com.soldelor.sdk.pojo.Biz;
import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.ChatInitiate;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.ConversationVO;
import com.soldelor.sdk.pojo.Data;
import com.soldelor.sdk.pojo.DeleteChat;
import com.soldelor.sdk.pojo.Errors;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MessageData;
import com.soldelor.sdk.pojo.MessagePostResponse;
import com.soldelor.sdk.pojo.Messages;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Receiver;
import com.soldelor.sdk.pojo.RegisterUser;
import com.soldelor.sdk.pojo.Representative;
import com.soldelor.sdk.pojo.SdkUser;
import com.soldelor.sdk.pojo.Sender;
import com.soldelor.sdk.pojo.ServerResponse;
import com.soldelor.sdk.tcpconnection.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Singleton entry point of the chat library. It registers the user over HTTP and keeps one
 * TcpConnection with itself as delegate. Messages are stored through ChatDbConnector, and the app
 * is told about events through CallBackCenter notifications and ordered broadcasts. Settings live
 * in the private "USER_PREFS" preferences. The static getters read them through
 * applicationContext, so they return their fallbacks until a context is set.
 */
public class SoldeLorSDK implements TcpConnection.TcpConnectionDelegate {

	/** Application thread handler */
	public volatile static Handler applicationHandler = null;
	
	/** Instance of SoldeLorSDK */
	private volatile static SoldeLorSDK Instance = null;
	TcpConnection connection;
	ChatDbConnector dbConnector;
	/**Context set by the integrator*/
	public static Context applicationContext;
	/**SharedPreference*/
	SharedPreferences sharedPreference;
	boolean connected;
	/**Stringbuilder for un-terminated message*/
	StringBuilder unterminatedMsg = new StringBuilder();
	/**Queue to store unsent chat messages*/
	Queue<MyMessage> messageQueue = new ConcurrentLinkedQueue<MyMessage>();
	/**Queue to maintain unsent multiple media message*/
	Queue<MediaData> mediaQueue = new ConcurrentLinkedQueue<MediaData>();
	/** Unique cTye of peer to peer chat */
	public final static String chat = "chatp2pt";
	/**
	 * cmType values: chat for "2-1" text sends and chat_pi for every other type sent through
	 * sendMessage. chatCtype is the cType of those sends.
	 */
	public final static String chat_pi = "chatp2ppi";
	public final static String chatCtype = "chatp2p";
	private CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
	/**Consumer Thread for multiple media messages*/
	MultiMediaMsgConsumer consumer;	
	/**BlockingQueue to enqueue multiple media message*/
	Initiator initiator;
	/**Receiver for connectivity changes*/
	BroadcastReceiver connectivityStateReceiver;
	
	/**
	 * Constructor.
	 * @param context
	 */
	private SoldeLorSDK(Context context) {
		applicationContext = context;
	}
	
	public void saveDatabase() {
		Utilities.saveDatabase();
	}

	/**
	 * Get the singleton instance.
	 * @param context
	 * @return SoldeLorSDK
	 */
	public static SoldeLorSDK getInstance(Context context) {
		// Double-checked locking; Instance must stay volatile for the unlocked first read. Only
		// the context of the first call reaches the constructor, and later calls ignore theirs,
		// though init replaces applicationContext.
		SoldeLorSDK localInstance = Instance;
		if (localInstance == null) {
			synchronized (SoldeLorSDK.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new SoldeLorSDK(context);
				}
			}
		}
		return localInstance;
	}
	
	/**
	 * Enable or disable debug mode.
	 * @param value
	 */
	public void enableDebug(boolean value) {
		// Sets a global flag; every debug log in this class depends on it, including ones with
		// tokens and request JSON.
		Constants.DEBUG_VERSION = value;
	}
	
	/**
	 * Initialize library.
	 * @param ctxt The context the chat library should run in.
	 * @param vendorKey The key of the integrating app.
	 * @param profileId Profile id.
	 * @param fname First name.
	 * @param lName Last name.
	 * @param userImage ImageUrl for profile image.
	 * @param emailId Email Id
	 */
	public void init(final Context ctxt, final String vendorKey,
			final String profileId, final String fname, final String lName,
			final String userImage, final String emailId) {

		applicationContext = ctxt;
		sharedPreference = applicationContext.getSharedPreferences(
				"USER_PREFS", ctxt.MODE_PRIVATE);
		dbConnector = new ChatDbConnector(applicationContext);
		final String deviceId = Settings.Secure.getString(
				applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		applicationHandler = new Handler(applicationContext.getMainLooper());

		String emailID = emailId;
		boolean isReconnect = false;
		// With a non-empty profileId and a stored verified flag, the flag is always cleared, so
		// this init always registers again below. isReconnect becomes true only when the last
		// stored profile id is missing or different. lastHbid is written before the registration
		// result is known.
		if (profileId != null && profileId.trim().length() > 0) {
			if (getIsVerified()) {
				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(),
							"condition for reconnect=== " + getIsVerified());
				}
				isReconnect = false;
				String previousProfileId = sharedPreference.getString(
						"lastHbid", null);
				if (previousProfileId != null
						&& previousProfileId.equals(profileId)) {
					isReconnect = false;
				} else {
					isReconnect = true;
				}
				// set verified status
				setIsVerified(false);
			}
			// update profile id for use in next session
			sharedPreference.edit().putString("lastHbid", profileId)
					.commit();
			if (emailID == null) {
				emailID = vendorKey + "@" + profileId + ".com";
			}
		} else {
			if (emailID == null) {
				emailID = deviceId + "@" + vendorKey + ".com";
			}
		}
		// registering for connectivity change
		connectivityStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo mNetInfo = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				Log.i("connection", "connectivityStateReceiver onReceive()");
				if (mNetInfo != null) {
					if (mNetInfo.isConnected()) {
						Log.i("connection", "Connected");
						// if init api is completed then connect
						if (getIsVerified()) {
							// An existing connection is marked suspended before connect(), as
							// tcpConnectionClosed does. Without a verified user, a network change
							// does nothing.
							if (connection != null) {
								connection.connectionState = TcpConnection.TcpConnectionState.TcpConnectionStageSuspended;
							}
							if (connection == null) {
								connection = new TcpConnection(0);
								connection.delegate = SoldeLorSDK.this;

							}
							connection.connect();
						}
					} else {
						Log.i("connection",
								"Something else is wrong: "
										+ mNetInfo.getReason());
					}
				}
			}
		};

		// Each init call registers one more receiver and keeps only the latest in the field. It is
		// registered before the vendorKey check, so it stays registered even when the key is
		// rejected.
		applicationContext.registerReceiver(connectivityStateReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		if (Constants.DEBUG_VERSION) {
			Log.d(this.getClass().getName(),
					"verified or not=========  " + getIsVerified());
		}
		if (vendorKey != null && vendorKey.length() > 0) {
			// Only a user not yet verified registers. A verified one can get here only when
			// profileId was empty; it connects straight away and starts a media consumer.
			if (getIsVerified() == false) {
				applicationHandler = new Handler(applicationContext
						.getMainLooper());
				// register on soldelor
				RegisterUser user = new RegisterUser();
				user.setDeviceId(deviceId);
				user.setfName(fname);
				user.setlName(lName);
				user.setOsType("2");
				user.setVendorKey(vendorKey);
				user.setEmail(emailID);
				user.setHbId(profileId);
				user.setuImage(userImage);

				Gson gson = GsonContextLoader.getGsonContext();
				final String userJson = gson.toJson(user);

				registerInBackground(userJson, isReconnect);

			} else {

				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(),
							"connection=========  " + connection);
				}
				if (connection == null) {
					connection = new TcpConnection(0);
					connection.delegate = this;
				}

				connection.connect();
				/**
				 * Blocking Queue to enqueue all media messages to be send media
				 * messages are en-queued in blocking queue and a consumer
				 * thread (which extends Thread Class) process these messages
				 * sequentially
				 */
				initiator = Initiator.getInstance();
				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(), "queue size-========>> "
							+ Initiator.getQueue().size());
				}
				consumer = new MultiMediaMsgConsumer(Initiator.getQueue(),
						applicationContext);
				consumer.start();
			}

		} else {
			CallBackCenter
					.getInstance()
					.postNotificationName(50009,
							"vendor id is not proper!!!");
		}
	}

	@SuppressLint("NewApi")
	private void registerInBackground(final String userJson,
			final boolean isReconnect) {

		// In order to be async, everything in here has to be in AsyncTask or
		// Thread
		AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... objects) {
				Boolean status = false;
				int count = 0;
				long second = 5000;
				// Up to three attempts. Since count is 1, 2 or 3, count % 20 is never 0, so every
				// wait is the 5000 ms one. A run that fails each time takes about 15 s plus
				// request time, including a wait after the last attempt, and then returns false.
				while (count < 3) {

					count++;
					try {
						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(),
									"user json for init==== " + userJson);
						}
						String result = HTTPHandler.uploadFile(null, userJson,
								"http://chat.example/rest/1_53");

						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(),
									"init api=== http://chat.example/rest/1_53");
							Log.d(this.getClass().getName(),
									"result from init===  " + result);
						}
						Gson gson = GsonContextLoader.getGsonContext();
						ServerResponse serverResponse = gson.fromJson(result,
								ServerResponse.class);

						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(),
									"response code===== "
											+ serverResponse.getCode());
						}
						if ("200".equals(serverResponse.getCode())) {
							status = true;
						} else {
							status = false;
						}

						if (status) {
							if (isReconnect) {
								// On a reconnect for a different profile, the old tables are
								// dropped and any open socket is broken before the new user's data
								// is saved.
								dbConnector.dropAllTables();

								if (connection != null) {
									connection.breakConnection();
								}
							}
							// From here on the order matters. The socket address and user data are
							// stored before isVerified becomes true, and the connectivity receiver
							// only connects once isVerified is true. So the receiver does not
							// connect for this session before the data from this response is
							// stored.
							CallBackCenter
									.getInstance()
									.postNotificationName(50008,
											"Success");
							// set static parameters
							SoldeLorSDK.setSocketIp(serverResponse.getData()
									.getSocketData().getIp());
							SoldeLorSDK.setSocketPort(serverResponse.getData()
									.getSocketData().getPort());
							// saving information related to current user
							saveUserRelatedInfomation(serverResponse.getData());
							// update status after registration
							SoldeLorSDK.setIsVerified(true);
							// hit socket connection for the first time
							if (connection == null) {
								connection = new TcpConnection(0);
								connection.delegate = SoldeLorSDK.this;

							}
							connection.connect();
							return true;

						} else {
							// errorList.get(0) needs at least one error; an empty or missing list
							// throws, and the catch below posts its own text instead.
							List<Errors> errorList = serverResponse
									.getErrors();
							// notify user about error
							CallBackCenter
									.getInstance()
									.postNotificationName(
											50009,
											errorList.get(0)
													.getMessage());

						}
					} catch (Exception e) {
						e.printStackTrace();

						CallBackCenter.getInstance().postNotificationName(
								50009,
								"Something went wrong");
					}
					try {

						if ((count % 20) == 0) {
							// sleep for 30 min
							second = (1000 * 60) * 30;
							Thread.sleep(second);

						} else {
							// sleep between every retry after every 5 seconds
							second = 5000;
							Thread.sleep(second);
						}
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}// end of while loop

				return false;
			}
		};

		// this will run your task based on device capabilities
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 on, the task goes to the thread pool, so this retry loop with its sleeps
			// does not hold up tasks on the serial default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { null, null, null });
		} else {
			task.execute(new String[] { null, null, null });
		}
	}

	/**
	 * Get list of cursor object that point to all the last message recieved /
	 * sent in each conversation of login user
	 *
	 * @return list of cursor objects
	 */
	public List<ConversationVO> getConversationData() {

		List<ConversationVO> convesationData = new ArrayList<ConversationVO>();

		// Creates the connector on first use, so this works without init as long as
		// applicationContext is set.
		if (dbConnector == null) {
			dbConnector = new ChatDbConnector(SoldeLorSDK.applicationContext);
		}

		Cursor cursor = dbConnector.getRecentConversations();
		if (cursor != null) {
			while (cursor.moveToNext()) {

				ConversationVO conversationVO = new ConversationVO();

				// Each column is read through getColumnIndex(getColumnName(n)), which is position
				// n unless an earlier column has the same name. The mapping therefore follows the
				// column order of getRecentConversations(). Columns 0 and 3 are not read.
				conversationVO
						.setcId(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(1))));
				conversationVO
						.setLastMsgId(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(2))));
				conversationVO
						.setLastMsg(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(4))));

				conversationVO
						.setCount(cursor.getInt(cursor
								.getColumnIndex(cursor.getColumnName(5))));
				conversationVO
						.setEndUserId(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(6))));

				// The stored time is converted from GMT to the device's default time zone before
				// it is handed out.
				conversationVO.settStamp(Utilities.convertTime(
						"" + cursor.getLong(cursor.getColumnIndex(cursor.getColumnName(7))),
						TimeZone.getTimeZone("GMT"),
						TimeZone.getDefault()));

				conversationVO.setStatus(cursor.getInt(cursor
						.getColumnIndex(cursor.getColumnName(8))));
				conversationVO
						.setLmi(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(9))));
				conversationVO.setEndUserPic(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(10))));
				conversationVO
						.setBaseUrl(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(11))));
				conversationVO.setEndUserName(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(12))));

				conversationVO
						.setMsgType(cursor.getString(cursor
								.getColumnIndex(cursor.getColumnName(13))));

				// check at time of access if message type is for product then
				// we have to parse the message string and assign it to Product
				// data item
				if ("3".equals(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(13))))) {
					// For type "3", the last message text (column 4) holds product JSON.
					Product pd = GsonContextLoader.getGsonContext().fromJson(
							cursor.getString(cursor.getColumnIndex(cursor
									.getColumnName(4))), Product.class);
					conversationVO.setPd(pd);
				}

				conversationVO.setBizId(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(14))));

				conversationVO.setOwnerId(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(15))));

				conversationVO.setBizName(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(16))));

				conversationVO.setDirection(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(17))));

				conversationVO.setBizPic(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(18))));

				conversationVO.setAdminId(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(19))));

				conversationVO.setIsBlocked(cursor.getString(cursor
						.getColumnIndex(cursor.getColumnName(20))));

				convesationData.add(conversationVO);
			}
			cursor.close();
		}

		return convesationData;
	}

	// ====================================================================
	// =================== PREFERENCES FUNCTIONS
	// ====================================================================

	/**
	 * Get load balancer url
	 *
	 * @return load balancer url
	 */
	public static String getLoadBalanceApi() {
		if (applicationContext != null) {
			SharedPreferences pref = applicationContext.getSharedPreferences(
					"USER_PREFS", Context.MODE_PRIVATE);
			return pref.getString("loadbalance", "");
		}
		return "";
	}

	/**
	 * Set Socket Port
	 *
	 * @param socketPort
	 *            socket port
	 */
	public static void setSocketPort(int socketPort) {
		if (applicationContext != null) {
			SharedPreferences settings = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();

			editor.putInt("SocketPort", socketPort);
			editor.commit();
		}
	}

	/**
	 * Get Socket Port
	 *
	 * @return socket port
	 */
	public static int getSocketPort() {
		int port = 0;
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			port = prefs.getInt("SocketPort", 0);
		}
		return port;
	}

	/**
	 * Set Socket IP
	 *
	 * @param socketIp
	 *            socket ip
	 */
	public static void setSocketIp(String socketIp) {
		if (applicationContext != null) {
			SharedPreferences settings = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("socketIp", socketIp);
			editor.commit();
		}
	}

	/**
	 * Get Socket IP
	 *
	 * @return socket ip
	 */
	public static String getSocketIp() {
		if (applicationContext != null) {
			SharedPreferences pref = applicationContext.getSharedPreferences(
					"USER_PREFS", Context.MODE_PRIVATE);
			// With a context but no stored value this returns null, and without a context it
			// returns "". Callers have to handle both.
			return pref.getString("socketIp", null);
		}
		return "";
	}

	/**
	 * Save user data in shared preferences
	 *
	 * @param data
	 *            object of Data class that parse the response for init macro
	 *            msg
	 */
	private void saveUserRelatedInfomation(Data data) {

		SdkUser user = data.getSdkUser();

		SharedPreferences prefs = applicationContext.getSharedPreferences(
				"USER_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Store data in shared preference
		editor.putString("MediaBaseUrl", data.getMediaBaseUrl());
		editor.putString("msgPostUrl", data.getTextMsgUrl());
		editor.putString("mediaPostUrl", data.getMediaMsgUrl());

		editor.putString("socketIp", data.getSocketData().getIp());
		editor.putInt("SocketPort", data.getSocketData().getPort());
		editor.putString("USERID", user.getUserId());
		editor.putString("AUTH", user.getToken());
		editor.putString("AppId", user.getAppId());
		editor.putString("DEVICEID", user.getDeviceId());
		editor.putString("loadbalance", data.getlBaseUrl());
		editor.putString("RepUrl", data.getRepStatusUrl());
		editor.putString("DelMsgUrl", data.getDelChatUrl());
		editor.putString("updateUserInfo", user.getUpdateUserNameUrl());

		editor.commit();
	}

	/**
	 * Get MEDIA Base Url
	 *
	 * @return media base URL
	 */
	public static String getMediaBaseUrl() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			// Same split as getSocketIp: null when nothing is stored, "" without a context.
			return prefs.getString("MediaBaseUrl", null);
		}
		return "";
	}

	/**
	 * Get user id
	 *
	 * @return user id
	 */
	public static String getUserId() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);

			// The fallback is "", never null, with or without a context.
			return prefs.getString("USERID", "");
		}
		return "";
	}

	/**
	 * Get Device Id
	 *
	 * @return device id
	 */
	public static String getDeviceId() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			return prefs.getString("DEVICEID", "");
		}
		return "";
	}

	/**
	 * Get Registered Auth Token
	 *
	 * @return auth token
	 */
	public static String getAuthToken() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			return prefs.getString("AUTH", "");
		}
		return "";
	}

	/**
	 * Get App ID
	 *
	 * @return app id
	 */
	public static String getAppId() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			return prefs.getString("AppId", "");
		}
		return "";
	}

	/**
	 * Get Messages using cid
	 *
	 * @param cId
	 *            user1_user2
	 * @return cursor object pointing to messages using given cid
	 */
	public Cursor loadMessages(String cId) {
		if (dbConnector != null)
			return dbConnector.getStreamsMessageCursor(cId);

		return null;
	}

	/**
	 * Retieve adminid using cid
	 *
	 * @param cid
	 *            converstion id user1_user2
	 * @return admin id
	 */
	public Representative getAdminId(String cid) {
		// Uses a new connector, so this works before init sets the field, as long as
		// applicationContext is set.
		ChatDbConnector dbConnector = new ChatDbConnector(applicationContext);
		return dbConnector.getAdminId(cid);
	}

	/**
	 * Set Verified Status
	 *
	 * @param isSuccessfullyVerified
	 *            true or false
	 * @return status indicating whether verified or not
	 */
	private static boolean setIsVerified(final boolean isSuccessfullyVerified) {
		boolean status = false;
		if (applicationContext != null) {
			SharedPreferences settings = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("isVerified", isSuccessfullyVerified);
			// Returns the commit result. It is false when there is no context, and then nothing is
			// stored.
			status = editor.commit();
		}

		return status;
	}

	/**
	 * Get Verified Status
	 *
	 * @return verified status
	 */
	public boolean getIsVerified() {
		if (applicationContext != null) {
			SharedPreferences prefs = applicationContext
					.getSharedPreferences("USER_PREFS",
							Context.MODE_PRIVATE);
			return prefs.getBoolean("isVerified", false);
		}
		return false;
	}

	/**
	 * Find representative weather for P2T. OR P2PI
	 * Called when user trying to contact with any merchant/admin through chat.
	 * Using adminId if already exists or not exists from chat database
	 *
	 * @param bId
	 * @param wlc
	 * @param preAdminId
	 * @param cId
	 * @param sType
	 */
	public void findRepresentative(final String bId, final String wlc,
			final String preAdminId, final String cId, final String sType) {

		applicationContext.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);

		ChatInitiate chatInitiate = new ChatInitiate();
		chatInitiate.setDeviceId(SoldeLorSDK.getDeviceId());
		chatInitiate.setToken(SoldeLorSDK.getAuthToken());
		chatInitiate.setuId(SoldeLorSDK.getDeviceId());
		chatInitiate.setbId(bId + "");
		chatInitiate.setUserId(SoldeLorSDK.getUserId());
		chatInitiate.setWlc(wlc);

		// Previously associated representative
		chatInitiate.setrId(preAdminId);

		chatInitiate.setAppId(getAppId());

		// GSON to convert message Object into JSON
		Gson gson = GsonContextLoader.getGsonContext();
		String userJson = gson.toJson(chatInitiate);

		if (Constants.DEBUG_VERSION) {
			Log.d(this.getClass().getName(),
					"user json for representative========= " + userJson);
		}

		processInBackground(userJson, cId, sType);
	}

	@SuppressLint("NewApi")
	private void processInBackground(final String userJson, final String cId,
			final String sType) {
		AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... objects) {
				int count = 0;
				long second = 5000;
				// A single attempt: count reaches 1 and the loop ends. A failure still waits 5000
				// ms (1 % 20 is not 0) before false is returned, while success returns true at
				// once with no wait.
				while (count < 1) {
					count++;
					try {

						final String repUrl = sharedPreference.getString(
								"RepUrl", null);
						String result = HTTPHandler.postToUrl(repUrl, userJson);

						if (Constants.DEBUG_VERSION) {
							Log.d(this.getClass().getName(),
									"result from representative===  " + result);
						}
						Gson gson = GsonContextLoader.getGsonContext();

						ServerResponse serverResponse = gson.fromJson(result,
								ServerResponse.class);
						if ("200".equals(serverResponse.getCode())) {
							// Now get all the needed data here for admin and
							// current user too
							Data data = serverResponse.getData();

							if (data != null && data.getRepresentative() != null) {
								Representative representative = data
										.getRepresentative();
								String adminName = representative.getfName();
								String adminId = representative.getUserId();
								String adminStatus = representative.getStatus();
								String adminlName = representative.getlName();

								// creating user object and store user object in
								// local database

								SdkUser userRepresentative = new SdkUser();

								userRepresentative.setfName(adminName);
								userRepresentative.setlName(adminlName);
								userRepresentative.setUserId(adminId);

								if (Constants.DEBUG_VERSION) {
									Log.d(this.getClass().getName(),
											"cId==========  " + cId);
								}
								// assigning adminId
								if (adminId != null) {
									dbConnector.setAdminId(cId, adminId, sType);
								}

								Object[] arr = { userRepresentative, adminStatus };
								CallBackCenter
										.getInstance()
										.postNotificationName(
												50007,
												arr);
							}
							return true;
						} else {
							CallBackCenter.getInstance().postNotificationName(
									50006,
									"Failure");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						if ((count % 20) == 0) {
							// sleep for 30 min
							second = (1000 * 60) * 30;
							Thread.sleep(second);

						} else {
							// sleep between every retry after every 5 seconds
							second = 5000;
							Thread.sleep(second);
						}
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}// end of while loop
				return false;
			}
		};

		// this will run your task based on device capabilities
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { null, null, null });
		} else {
			task.execute(new String[] { null, null, null });
		}
	}

	// ====================================================================
	// =================== TCPConnectionProtocol Methods
	// ====================================================================

	@Override
	public void tcpConnectionClosed(TcpConnection connection) {
		// Reconnects at once after every close; this method adds no delay.
		connection.connectionState = TcpConnection.TcpConnectionState.TcpConnectionStageSuspended;
		connection.connect();
		connected = false;
	}

	/**
	 * Called from the Tcp connection class once the socket is connected;
	 * authenticates the user and flushes unsent messages
	 *
	 * @param connection
	 *            TcpConnection
	 */
	@Override
	public void tcpConnectionConnected(TcpConnection connection) {
		connected = false;
		ChatDbConnector dbConnector = new ChatDbConnector(
				SoldeLorSDK.applicationContext);
		if (connection != null) {
			connected = false;
			if (connection != null) {

				// The newest stored message id goes out with the auth message. The same query
				// feeds the ack0 reply in broadcastTerminatedMessage.
				String lastMsgId = dbConnector.getLastMsgId();
				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(), "lastMsgId=======  "
							+ lastMsgId);
				}

				// getUserId() falls back to "", so this check passes and the auth message is sent
				// even before registration has stored a user id.
				if (SoldeLorSDK.getUserId() != null) {
					Messages msg = new Messages();
					msg.setMessageType("auth");
					msg.setAuthToken(getAuthToken());
					msg.setUserId(getUserId());
					msg.setDeviceUniqueId(getDeviceId());
					msg.setDeviceType("2");
					msg.setLastMsgId(lastMsgId);

					Gson gson = GsonContextLoader.getGsonContext();
					String msgStr = gson.toJson(msg);
					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(), "msgStr============  "
								+ msgStr);
					}
					connection.sendData(msgStr);
				}
			}
			// Each flush starts its own thread, so queued text and media sends run side by side,
			// in no set order relative to each other.
			sendQueuedMessages();
			sendQueuedMediaMessages();

		}

	}

	@Override
	public void tcpConnectionQuiackAckReceived(TcpConnection connection, int ack) {
		// do nothing
	}

	@Override
	public void tcpConnectionReceivedData(TcpConnection connection,
			ByteBuffer data) {

		data.order(ByteOrder.LITTLE_ENDIAN);
		// rewind() so decoding starts at position 0 and runs to the limit, whatever position the
		// buffer was handed over with.
		data.rewind();
		String str = null;

		try {
			// utf8Decoder is one shared instance and a CharsetDecoder keeps state between calls,
			// so this must not run on two threads at once. Bytes that are not valid UTF-8 throw
			// here and str stays null. The null is then handed on, and the split in
			// broadcastReceivedMessage throws inside its catch.
			str = utf8Decoder.decode(data).toString();
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		broadcastReceivedMessage(str);

	}

	@Override
	public void tcpConnectionProgressChanged(TcpConnection connection,
			long messageId, int currentSize, int length) {

		// do nothing

		/*
		 * You can calculate progress by dividing currentSize with length
		 */

	}

	/**
	 * This method retrieves unsent Media Messages. Dispatcher method
	 * checks for internet connectivity and sends media messages sequentially
	 * and updates the status for each message in db
	 */
	private synchronized void sendQueuedMediaMessages() {

		final Intent broadcastIntent = new Intent(
				MultiMediaMsgConsumer.ACTION_RESP);

		// synchronized only covers starting the thread; the loop runs on the new thread without
		// the lock. Nothing is sent while the device reports no connection.
		if (Utilities.checkInternetConnection()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// mediaQueue is replaced by the unsent rows from the store on each pass.
						// The head is only peeked until its answer is known and then polled once,
						// so each item is posted once per pass.
						mediaQueue = dbConnector.getUnsentMediaMessages();
						if (mediaQueue != null && !mediaQueue.isEmpty()) {
							while (!mediaQueue.isEmpty()) {
								String server_response = null;
								MediaData mediaData = mediaQueue.peek();
								if (Constants.DEBUG_VERSION) {
									Log.d(this.getClass().getName(),
											"image msg posting!!!"
													+ mediaData.getMessage()
															.getToken());
								}
								MyMessage myMessage = mediaData.getMessage();
								Gson gson = GsonContextLoader.getGsonContext();

								String userJson = gson.toJson(mediaData
										.getMessage());
								try {
									// When the upload throws, server_response stays null. Gson
									// returns null for it and getCode() throws, so the outer catch
									// ends the pass, and the remaining items stay in the store for
									// the next connect.
									server_response = HTTPHandler
											.UploadMultipleFile(
													mediaData.getUris(),
													userJson,
													sharedPreference
															.getString(
																	"mediaPostUrl",
																	null));
								} catch (Exception e) {
									e.printStackTrace();
									// send broadcast to display error msg
									broadcastIntent.putExtra("msgId",
											myMessage.getCmi());
									broadcastIntent.putExtra("status",
											2);
									applicationContext.sendOrderedBroadcast(
											broadcastIntent, null);
								}

								// 200 sets the row to 1 and reports status 1. 202 only drops the
								// item from this pass. Any other code reports 2. In the last two
								// cases the row stays at 0 and is read again on the next connect.
								MessagePostResponse postRessponse = new Gson()
										.fromJson(server_response,
												MessagePostResponse.class);

								String code = postRessponse.getCode();

								// message posting success so update the
								// status in db and remove from queue
								if ("200".equals(
										code)) {
									// update status in local db in background
									broadcastIntent.putExtra("msgId",
											myMessage.getCmi());
									broadcastIntent.putExtra("status",
											1);
									updateIncomingMessage(mediaQueue.poll()
											.getMessage().getCmi(),
											1);
								}

								else if ("202".equals(code)) {
									mediaQueue.poll();
								} else {
									// refused: the row keeps status 0
									broadcastIntent.putExtra("msgId",
											myMessage.getCmi());
									broadcastIntent.putExtra("status",
											2);
									mediaQueue.poll();
								}
								SoldeLorSDK.applicationContext
										.sendBroadcast(broadcastIntent);

								if (Constants.DEBUG_VERSION) {
									Log.d(this.getClass().getName(),
											"media queue size after posting======= "
													+ mediaQueue.size());
								}
								Thread.sleep(100);
							}

						}
					} catch (Exception e) {

					}
				}
			}).start();

		}
	}

	/**
	 * Thus method is used to retrieve unsent chat messages Dispatcher method
	 * checks for internet connectivity and sends messages sequentially and
	 * updates the status for each message in db
	 */
	private synchronized void sendQueuedMessages() {

		if (Utilities.checkInternetConnection()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Same pattern as the media flush. The queue is reloaded from the store,
						// each head is polled once its answer is in, and rows stay at 0 unless the
						// answer is 200. The "messageUpdate" broadcast goes out once, after the
						// queue is drained. Any exception ends the pass without a report.
						messageQueue = dbConnector.getUnsentMessages();
						if (messageQueue != null && !messageQueue.isEmpty()) {
							while (!messageQueue.isEmpty()) {
								MyMessage message = messageQueue.peek();
								String server_response = Utilities
										.dispatchMessage(
												sharedPreference.getString(
														"msgPostUrl",
														null), message);

								Gson gson = new Gson();
								MessagePostResponse postRessponse = gson
										.fromJson(server_response,
												MessagePostResponse.class);

								String code = postRessponse.getCode();

								// message posting success so update the
								// status in db and remove from queue
								if ("200".equals(
										code)) {
									// update status in local db in background
									updateIncomingMessage(
											messageQueue.poll().getCmi(),
											1);

								}

								else {
									// 202, or refused: the row keeps status 0
									messageQueue.poll();
								}

								Thread.sleep(100);
							}
							Intent inttent = new Intent(
									"messageUpdate");
							inttent.addCategory(Intent.CATEGORY_DEFAULT);
							SoldeLorSDK.applicationContext.sendOrderedBroadcast(
									inttent, null);
						}
					} catch (Exception e) {

					}
				}
			}).start();
		}
	}

	/**
	 * Update an the status of message
	 *
	 * @param id
	 *            server message id, or the local one (cmi)
	 * @param status
	 *            status of a message
	 * @return number of rows updated
	 */
	private long updateIncomingMessage(String id, int status) {
		// Returns the number of rows changed. That is 0 when no row matched, when the row already
		// had this status or a higher one, or when the update threw. For example, a 200 from a
		// post sets 1 on a row at 0, while a row the socket already moved to 2 keeps 2.
		SQLiteDatabase db = null;
		long rId = 0;
		try {

			db = new ChatDbConnector(applicationContext).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("status", status);
			// found by either id; a status never goes back, so the answer of a
			// post cannot undo a delivery the socket reported first
			rId = db.update("Messages", values,
					"(msgId = ? OR lmi = ?) AND status < ?", new String[] { id,
							id, String.valueOf(status) });

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rId;
	}

	// ================================================================
	// Methods to deal with processing of incoming Messages
	// ================================================================

	/**
	 * This method generates intent to notify about new terminated message
	 * received from server
	 *
	 * @param str
	 *            data obtained from server
	 */
	private void broadcastReceivedMessage(final String str) {

		if (Constants.DEBUG_VERSION) {
			Log.d("SoldeLorSDK", "broadcastReceivedMessage()" + str);
		}

		// One exception ends the whole loop, so any later pieces of the same read are not handled.
		try {

			// The stream is cut at a marker that ends in the current user id, written as an
			// escaped regular expression. getUserId() goes in unquoted, so its text is read as
			// part of the pattern. With limit 0, trailing empty pieces are dropped while a leading
			// empty one is kept.
			String msgs[] = str.split("\\!\\@\\&\\$ABCD" + getUserId()
					+ "\\=", 0);
			for (String msg : msgs) {

				// A piece that parses on its own is handled at once. One that does not is added to
				// unterminatedMsg until the joined text parses, which covers a message split
				// across two reads. For example, '{"dtc":' from one read and '0}' from the next
				// fail alone but parse together.
				if (isValidData(msg)) {
					broadcastTerminatedMessage(msg);
					if (unterminatedMsg.length() > 0) {
						unterminatedMsg.delete(0, unterminatedMsg.length());
					}
				} else {
					unterminatedMsg.append(msg);
					if (isValidData(unterminatedMsg.toString())) {
						broadcastTerminatedMessage(unterminatedMsg.toString());
					}

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void broadcastTerminatedMessage(final String msg) {
		// Blank text is skipped but still resets the buffer below. Messages without dtc are
		// ignored, as are dtc values other than 0, 1, 2 and 4.
		if (!"".equals(msg.trim())) {
			final Gson gson = GsonContextLoader.getGsonContext();
			final MessageData msgData = gson.fromJson(msg, MessageData.class);
			if (msgData.getDtc() != null) {
				switch (msgData.getDtc().intValue()) {
				case 0:
					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(), "dtc 0!!!!!!!!!!1");
					}
					String lastMsgID = new ChatDbConnector(applicationContext)
							.getLastMsgId();

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"last message id------  " + lastMsgID);
					}

					// dtc 0 is answered with an ack0 that carries the same credentials as the auth
					// message plus the newest stored message id.
					Messages msgForSocket = new Messages();
					msgForSocket.setMessageType("ack0");
					msgForSocket.setUserId(SoldeLorSDK.getUserId());
					msgForSocket.setAuthToken(getAuthToken());
					msgForSocket.setDeviceUniqueId(SoldeLorSDK.getDeviceId());
					msgForSocket.setDeviceType("2");
					msgForSocket.setLastMsgId(lastMsgID);

					// GSON to convert message Object into JSON
					String msgStr = new Gson().toJson(msgForSocket);

					connection.sendData(msgStr);

					break;

				case 1:

					String status = msgData.getS().getC();
					String statusMessage = msgData.getS().getMsg();

					if (status.equalsIgnoreCase("201")) {

					} else {

					}

					break;

				case 2:

					final Chat chat = msgData.getC();
					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"chat message==========="
										+ msgData);
					}
					if (chat != null) {
						// The recent conversation table is written before the message row. For
						// "2-2" this also stores the media that queueIncomingMessage then reads
						// for its notification.
						addDataToDataBaseForMessage(chat);
						queueIncomingMessage(chat);

					}

					break;

				case 4:
					// update database for msg status
					ChatDbConnector dbConnector = new ChatDbConnector(
							applicationContext);
					// dtc 4 needs a c part. Without it, getC() is null and the exception ends the
					// current read.
					final String msgId = msgData.getC().getId();
					final String cid = msgData.getC().getcId();
					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"cid for message delivery===   " + cid);
					}
					dbConnector.updateRecentMessageTable(msgId, cid);

					// update status in local db in background
					updateIncomingMessage(msgId,
							2);

					ConversationItem item = new ConversationItem();
					item.setMsgId(msgData.getC().getId());
					item.setStatus(2);
					CallBackCenter.getInstance().postNotificationName(
							50010, item);

					break;

				default:
					break;
				}
			}

		}
		// The buffer is replaced after every handled message, even a blank one, so leftover text
		// from a split message never prefixes the next one.
		unterminatedMsg = new StringBuilder();
	}

	/**
	 * Check if the incoming data is valid JSON
	 *
	 * @param msg
	 *            json string
	 * @return status true or false
	 */
	private boolean isValidData(String msg) {
		// Valid here only means Gson could read msg as MessageData without throwing; null and
		// empty text are rejected before that. The parse result is discarded, and the text is
		// parsed a second time when it is handled.
		boolean status = true;
		if (msg == null || "".equals(msg) || msg.length() == 0) {
			status = false;
		}
		try {
			final Gson gson = GsonContextLoader.getGsonContext();

			final MessageData msgData = gson.fromJson(msg, MessageData.class);

		} catch (Exception ex) {

			status = false;

		}
		return status;
	}

	/**
	 * Add messages to message database and update recent conversation table as
	 * well with latest conversation message metadata
	 *
	 * @param chat
	 *            Chat pojo object
	 */
	private void addDataToDataBaseForMessage(final Chat chat) {

		final String msgType = chat.getTy();
		String readStatus;
		if (!getUserId().equals(chat.getS().getId())) {
			readStatus = "-1";// means message was sent by other
		} else {
			readStatus = "1";// means message was sent by me
		}

		if ("2-2".equals(chat.getTy())) {
			dbConnector.addMedia(chat);
		}

		if (Constants.DEBUG_VERSION) {
			Log.d(this.getClass().getName(), "msgType=========>> " + msgType);
		}

		// For types ending in "b", only messages from others update the recent conversation table.
		// For all other types, both branches make the same call.
		if (msgType.endsWith("b")) {

			if (!getUserId().equals(chat.getS().getId())) {
				// add recent conversation table too serve P2PI type
				dbConnector.addRecentConverstion(chat, readStatus);

			}

		} else {
			if (!getUserId().equals(chat.getS().getId())) {
				// add recent conversation response for user in incoming
				dbConnector.addRecentConverstion(chat, readStatus);
			} else {
				// add recent conversation response
				dbConnector.addRecentConverstion(chat, readStatus);
			}
		}
	}

	/**
	 * Store an incoming chat message in the database and notify listeners
	 *
	 * @param chat
	 *            Chat pojo object
	 * @return long rowId of updated row
	 */
	private long queueIncomingMessage(final Chat chat) {
		SQLiteDatabase db = null;
		long rId = -1;
		String localMsgId = chat.getCmi();
		try {
			db = new ChatDbConnector(applicationContext).getWritableDatabase();
			ContentValues val = new ContentValues();
			val.clear();
			val.put("srcId", chat.getS().getId());
			val.put("lmi", chat.getCmi());
			// Only text types keep their text: "2-1", "2-1-b", "2-6" and "2-3". Location, media
			// and contact types store a fixed label, and any other type stores no msg.
			if (chat != null
					&& ("2-1".equalsIgnoreCase(chat
							.getTy()) || "2-1-b".equals(chat.getTy()) || "2-6"
							.equals(chat.getTy()))) {
				String messageText = chat.getT();
				val.put("msg", messageText);
			} else if (chat.getTy().equals("2-5")
					|| chat.getTy().equals("2-5-b")) {

				val.put("msg", "Location");
			} else if (chat.getTy().equals("2-2")
					|| chat.getTy().equals("2-2-b")) {
				val.put("msg", "Media");
			} else if (chat.getTy().equals("2-4")
					|| chat.getTy().equals("2-4-b")) {
				val.put("msg", "Contact");
			} else if ("2-3".equals(chat
					.getTy())) {
				String messageText = chat.getT();
				val.put("msg", messageText);
			}
			val.put("msgType", chat.getTy());
			val.put("msgId", chat.getId());
			String chattingTo = chat.getcId();
			// Row status: own messages get 2 when rs is "1" and 1 otherwise; messages from others
			// get -1.
			if (getUserId().equalsIgnoreCase(chat.getS().getId())) {
				if (chat.getRs() != null) {
					if (chat.getRs().equals("1")) {
						val.put("status",
								2);
					} else {
						val.put("status",
								1);
					}
				} else {
					val.put("status",
							1);
				}
			} else {
				val.put("status",
						-1);
			}

			val.put("stype", chat.getsType());
			val.put("minfo", chat.getmInfo());
			val.put("chattingTo", chat.getcId());

			// A row found by cmi is an own message coming back, so it is updated. Anything else is
			// inserted as new.
			if (checkExistingMessage(localMsgId) >= 1) {
				val.put("tstamp", chat.getSon());
				rId = db.update("Messages", val,
						"lmi = ?",
						new String[] { localMsgId });

				// send intent to notify main activity for updating chat screen
				Intent intent = new Intent(
						"messageUpdate");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("chattingTo", chattingTo);
				intent.putExtra("msgId", chat.getId());
				intent.putExtra("cmi", localMsgId);
				intent.putExtra("cid", chat.getcId());
				intent.putExtra("status",
						1);
				applicationContext.sendOrderedBroadcast(intent, null);

				ConversationItem item = new ConversationItem();
				item.setcId(chattingTo);
				item.setLocalMsgId(localMsgId);
				item.setStatus(1);
				item.setMsgId(chat.getId());
				CallBackCenter.getInstance().postNotificationName(
						50005, item);
			} else {
				val.put("tstamp", chat.getSon());
				rId = db.insert("Messages", null, val);

				// send intent to notify main activity for updating chat screen
				Intent intent = new Intent("newMessage");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("chattingTo", chattingTo);
				intent.putExtra("chat", chat);
				applicationContext.sendOrderedBroadcast(intent, null);

				ConversationItem item = new ConversationItem();
				item.setLocalMsgId(chat.getCmi());
				item.setMsgId(chat.getId());
				item.setMsgType(chat.getTy());
				item.setMessage(chat.getT());
				// Long.parseLong throws when son is not a number, and a null biz throws below. The
				// row and the broadcast are already done at that point, but 50004 is not posted.
				item.settStamp(Long.parseLong(chat.getSon()));
				item.setSrcId(chat.getS().getId());
				item.setcId(chat.getcId());
				item.setMinfo(chat.getmInfo());
				item.setBid(chat.getBiz().getbId());
				item.setBizName(chat.getBiz().getN());
				item.setUserName(chat.getS().getN());

				if ("2-6".equals(chat.getTy())) {
					// parse message to get all the product related info
					Product pd = GsonContextLoader.getGsonContext().fromJson(
							chat.getT(), Product.class);
					item.setPd(pd);
					item.setMessage("Shared a product");

				} else if ("2-2"
						.endsWith(chat.getTy())) {

					List<Media> listMedia = dbConnector.getMedia(chat.getId());
					item.setMel(listMedia);
				}

				int count = dbConnector.getTotalChatCount();
				item.setCount(count);

				if (Constants.DEBUG_VERSION) {
					Log.d(this.getClass().getName(), "new message came!!!"
							+ item.getMessage());
				}
				CallBackCenter.getInstance().postNotificationName(
						50004,
						item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rId;
	}

	/**
	 * Get the total chat count of user
	 *
	 * @return total unread messages
	 */
	public int getTotalCount() {
		// Replaces the dbConnector field with a new connector on every call.
		dbConnector = new ChatDbConnector(applicationContext);
		return dbConnector.getTotalChatCount();
	}

	/**
	 * Check duplicate message
	 *
	 * @param id
	 *            unique message id
	 * @return message count
	 */
	private int checkExistingMessage(String id) {
		// Counts rows whose lmi equals id. It is 0 for a null or blank id and when the query
		// throws, so such messages are always inserted.
		int count = 0;
		Cursor cursor;
		SQLiteDatabase database = null;
		if (id != null && id.trim().length() > 0) {
			try {

				database = new ChatDbConnector(applicationContext)
						.getWritableDatabase();
				String selectQuery = "select lmi from Messages where lmi = ?";
				cursor = database.rawQuery(selectQuery,
						new String[] { id });
				count = cursor.getCount();
				cursor.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Send created message object to server
	 *
	 * @param msg
	 *            MyMessage object containing message data
	 */
	public synchronized void sendMessage(final MyMessage msg) {
		// The post runs on a new thread, and synchronized only covers starting it, so the call
		// returns before the answer is known.
		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean isFailed = false;
				try {

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"message post url=======   "
										+ sharedPreference.getString(
												"msgPostUrl", null));
					}
					// server response to message if success or fail
					final String response = Utilities.dispatchMessage(
							sharedPreference.getString("msgPostUrl",
									null), msg);

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"response from server for messaging===  "
										+ response);
					}

					// A response that is not JSON throws here, and the catch puts msg on
					// messageQueue.
					JSONObject jsonObject = new JSONObject(response);
					Gson gson = GsonContextLoader.getGsonContext();

					MessagePostResponse messageResponse = gson.fromJson(
							response, MessagePostResponse.class);

					// broadcast messages return one row key per recipient
					ArrayList<String> arrRecipeient = msg.getRecepient();
					if (arrRecipeient != null && arrRecipeient.size() > 0) {

						JSONObject dataJson = jsonObject.getJSONObject("data");
						JSONObject rowKeysJson = dataJson
								.getJSONObject("broadcastedRowKeys");

						JSONObject chatJson = dataJson.getJSONObject("chat");

						// Each recipient gets its own copy of the returned chat. Its id comes from
						// broadcastedRowKeys and its cmi is made unique by appending the recipient
						// id: cmi "A7_1000" and recipient "9" give "A7_10009". A recipient missing
						// from broadcastedRowKeys throws and ends the loop.
						for (int i = 0; i < arrRecipeient.size(); i++) {
							rowKeysJson.getString(arrRecipeient.get(i));

							Chat chat = gson.fromJson(chatJson.toString(),
									Chat.class);
							String cmi = chat.getCmi();
							cmi = cmi + arrRecipeient.get(i);
							chat.setCmi(cmi);
							chat.setId(rowKeysJson.getString(arrRecipeient.get(i)));

							Receiver r = new Receiver();
							r.setId(arrRecipeient.get(i));
							chat.setR(r);

							addDataToDataBaseForMessage(chat);
							queueIncomingMessage(chat);

						}
					}

					String statusCode = messageResponse.getCode();

					List<com.soldelor.sdk.pojo.Error> errorList = messageResponse.getErrors();
					// message posting success so update the status in db and
					// remove from queue
					if ("200".equals(statusCode)) {
						// update status in local db
						updateIncomingMessage(msg.getCmi(),
								1);
						Intent inttent = new Intent(
								"messageUpdate");
						inttent.putExtra("cmi", msg.getCmi());
						inttent.putExtra("status",
								1);
						inttent.addCategory(Intent.CATEGORY_DEFAULT);
						SoldeLorSDK.applicationContext.sendOrderedBroadcast(
								inttent, null);
					} else if ("202".equals(statusCode)) {
						for (com.soldelor.sdk.pojo.Error error : errorList) {
							// For 1104 only the broadcast reports status 1; the stored row is not
							// changed here.
							if (error.getErrorCode() != null
									&& error.getErrorCode().equals("1104")) {
								// msg can't delivered to offline user
								// update message status to sent
								Intent inttent = new Intent(
										"messageUpdate");
								inttent.putExtra("cmi",
										msg.getCmi());
								inttent.putExtra("status",
										1);
								inttent.addCategory(Intent.CATEGORY_DEFAULT);
								SoldeLorSDK.applicationContext
										.sendOrderedBroadcast(inttent, null);
							}
						}

					} else {
						// isFailed keeps the catch below from adding the same message a second
						// time.
						isFailed = true;
						messageQueue.add(msg);
					}

					// The queue is flushed again only when the code is present and empty.
					if (statusCode != null && "".equals(statusCode)) {
						sendQueuedMessages();
					}

				} catch (Exception e) {

					if (!isFailed) {
						messageQueue.add(msg);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * send msg to user
	 *
	 * @param cid
	 *            conversation id user1_user2
	 * @param txtMessage
	 *            message text
	 * @param receiverId
	 *            receiver unique id
	 * @param bId
	 *            business id of admin
	 * @param sType
	 *            stype
	 * @param bName
	 *            business name for reciever
	 * @param userName
	 *            name of the recipient
	 * @param msgType
	 *            message type
	 */
	public void sendMessage(final String cid, final String txtMessage,
			final String receiverId, final String bId, final String sType,
			final String bName, final String userName, final String msgType) {
		String cType_P2P = "P2P";
		String cmType;

		Calendar lCDateTime = Calendar.getInstance();
		// The local id is "A" + user id + "_" + millis, so user "7" at 1000 ms gives "A7_1000".
		// Two sends by one user in the same millisecond get the same id.
		long timeStamp = lCDateTime.getTimeInMillis();

		// Creating local unique message id msgId
		String localMsgId = "A" + getUserId() + "_" + timeStamp;

		final MyMessage message = new MyMessage();
		message.setToken(getAuthToken());
		message.setCmi(localMsgId);
		message.setcType(chatCtype);
		message.setsId(getUserId());
		message.setMessage(txtMessage);
		message.setDeviceId(getDeviceId());
		message.setbId(bId);
		message.setcId(cid);
		message.setOs("2");
		message.setrId(receiverId);
		message.setsType(sType);

		// msgType must not be null. "2-1" sends use chat as cmType, and every other type uses
		// chat_pi.
		if (msgType.equals("2-1")) {
			cmType = chat;
			message.setCmType(cmType);
		} else {
			cmType = chat_pi;
			message.setCmType(cmType);
		}

		sendMessageData(message, msgType, timeStamp, cType_P2P, cid,
				receiverId, bName, userName);

	}

	/**
	 * Send message to server and add in database as well
	 *
	 * @param message
	 *            MyMessage object
	 * @param msgType
	 *            message type
	 * @param timeStamp
	 *            client tim stamp of message creation
	 * @param cType_P2P
	 *            ctype of connection
	 * @param cid
	 *            conversation id
	 * @param receiverId
	 *            id of the respective user
	 * @param bizName
	 *            name of the biz of sender
	 * @param userName
	 *            name of the recipient
	 */
	private void sendMessageData(MyMessage message, final String msgType,
			long timeStamp, String cType_P2P, String cid, String receiverId,
			String bizName, String userName) {
		// add message in db as well (status 0 means not sent yet)
		dbConnector = new ChatDbConnector(applicationContext);

		if (message != null) {
			// stored before it is posted, so the echo of the server finds the row
			addMessageToDB(message, timeStamp, msgType, cType_P2P);

			// sendMessage(MyMessage) only starts a thread, so this catch sees a failure to start
			// it, not a failed post.
			try {
				sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			ConversationItem item = new ConversationItem();
			item.setSrcId(getUserId());
			item.setLocalMsgId(message.getCmi());
			item.setMessage(message.getMessage());
			item.setcId(message.getcId());
			item.setStatus(0);
			item.settStamp(timeStamp);
			item.setMsgType(msgType);
			if ("2-6".equals(msgType)) {
				Product pd = GsonContextLoader.getGsonContext().fromJson(
						message.getMessage(), Product.class);
				item.setPd(pd);
			} else if ("2-2".equals(msgType)) {

				List<Media> listMedia = dbConnector
						.getMediaUsingLocalMsgId(message.getCmi());
				item.setMel(listMedia);
			}

			CallBackCenter.getInstance().postNotificationName(
					50011,
					item);

			// creating stream msg
			Sender sender = new Sender();
			sender.setId(getUserId());
			sender.setmBUrl(getMediaBaseUrl());

			Receiver r = new Receiver();
			r.setN(userName);
			r.setId(receiverId);

			Chat chat = new Chat();
			chat.setCmi(message.getCmi());
			chat.setSon(String.valueOf(timeStamp));
			chat.setT(message.getMessage());

			Biz biz = new Biz();
			biz.setN(bizName);
			biz.setbId(message.getbId());

			chat.setBiz(biz);
			chat.setEndUserName(userName);
			chat.setS(sender);
			chat.setTy(msgType);
			chat.setR(r);
			chat.setcId(cid);
			chat.setsType(message.getsType());
			chat.setsType(message.getsType());
			// The sender's recent conversation entry is written with read status "0".
			dbConnector.addRecentConverstion(chat, "0");
		}

	}

	/**
	 * Add Message to the database as an outgoing message
	 *
	 * @param message
	 *            MyMessage object
	 * @param timeStamp
	 *            client tim stamp of message creation
	 * @param msgType
	 *            msg type of the message
	 * @param cType
	 *            ctype of connection
	 * @return long value containing the information related to rows updated
	 */
	private long addMessageToDB(MyMessage message, long timeStamp,
			String msgType, String cType) {
		SQLiteDatabase db = null;
		long rId = -1;
		try {
			db = new ChatDbConnector(applicationContext).getWritableDatabase();
			ContentValues val = new ContentValues();
			val.put("tstamp", timeStamp);
			val.put("srcId", getUserId());
			val.put("destId", message.getrId());
			// Only "2-1" and "2-6" keep their text; for other types, such as "2-2", msg is left
			// unset. Returns -1 when the insert fails or throws.
			if (("2-1".equalsIgnoreCase(msgType) || "2-6".equals(msgType))
					&& message != null && message.getMessage() != null) {
				String messageText = message.getMessage();
				val.put("msg", messageText);
			}
			val.put("msgType", msgType);
			val.put("lmi", message.getCmi());
			val.put("chattingTo", message.getcId());
			val.put("status", 0);

			rId = db.insert("Messages", null, val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rId;
	}

	/**
	 * Delete conversation of user
	 *
	 * @param hbid
	 *            unique id of admin
	 * @param bId
	 *            business id of admin
	 * @param cid
	 *            conversation id between admin and client
	 * @param sType
	 *            sType
	 * @param userKey
	 *            unique id of user
	 */
	public void deleteChat(final String hbid, final String bId, final String cid,
			final String sType, final String userKey) {
		DeleteChat deleteChat = new DeleteChat();
		deleteChat.setbId(bId);
		deleteChat.setToken(getAuthToken());
		deleteChat.setDeviceId(getDeviceId());
		deleteChat.setUserId(getUserId());
		deleteChat.setcType("chatp2p");

		// sType "0" sends userKey as consumerId; any other value sends hbid as adminId.
		if ("0".equals(sType)) {
			deleteChat.setConsumerId(userKey);
		} else {
			deleteChat.setAdminId(hbid);
		}

		Gson gson = GsonContextLoader.getGsonContext();
		final String userJson = gson.toJson(deleteChat);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"userJson for delete msg==  " + userJson);
					}
					String delMsgUrl = sharedPreference.getString(
							"DelMsgUrl", null);
					String response = HTTPHandler.postToUrl(delMsgUrl, userJson);
					Gson gson = GsonContextLoader.getGsonContext();
					ServerResponse serverResponse = gson.fromJson(response,
							ServerResponse.class);
					if (serverResponse != null) {
						// The local messages, recent entry and media of cid are removed only after
						// a 200. Any other answer, or an exception, leaves them in place.
						if ("200"
								.equals(serverResponse.getCode())) {

							ChatDbConnector db = new ChatDbConnector(
									applicationContext);
							// delete all the data
							db.deleteMessages(cid);
							db.deleteRecentConversation(cid);
							db.deleteMediaUsingCid(cid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Fetch message stored in database for a respective user
	 *
	 * @param key
	 *            id of a respective user
	 * @return sorted messages of the conversation, or null if there are none
	 */
	public List<ConversationItem> getStreamMessagesDB(String key) {

		Utilities.saveDatabase();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<ConversationItem> conversationStreams = null;
		ChatDbConnector dbConnector = null;
		try {
			dbConnector = new ChatDbConnector(
					SoldeLorSDK.applicationContext);

			db = new ChatDbConnector(applicationContext).getWritableDatabase();

			cursor = loadMessages(key);
			if (Constants.DEBUG_VERSION) {
				Log.d(this.getClass().getName(), "count message== "
						+ cursor.getCount() + "=== user id==== " + key);
			}

			long date = 0;
			String srcId = null;
			String msgType = null;
			String msg = null;
			int status = 0;
			String lmd = null;
			String tmpMsgId = null;
			String sType = null;
			List<Media> listMedia = null;
			Product product = null;

			List<ConversationItem> list = new ArrayList<ConversationItem>();
			while (cursor.moveToNext()) {
				product = null;
				listMedia = null;
				// Columns are read by position: 1 time, 2 sender, 4 text, 5 type, 6 status, 7
				// server id, 9 local id, 10 stype. A change in the column order of
				// getStreamsMessageCursor changes this mapping.
				date = cursor.getLong(1);
				srcId = cursor.getString(2);
				status = cursor.getInt(6);
				msg = cursor.getString(4);
				msgType = cursor.getString(5);
				lmd = cursor.getString(9);
				tmpMsgId = cursor.getString(7);
				sType = cursor.getString(10);
				if ("2-6".equals(msgType)) {
					product = GsonContextLoader.getGsonContext().fromJson(msg,
							Product.class);
				}
				// Media is looked up by server id once the row has one, and by local id before
				// that.
				if ("2-2".equals(msgType)) {
					if (tmpMsgId != null && !"".equals(tmpMsgId)) {
						listMedia = dbConnector.getMedia(tmpMsgId);
					} else {
						listMedia = dbConnector.getMediaUsingLocalMsgId(lmd);
					}

				}

				ConversationItem c = new ConversationItem();
				c.setMsgId(tmpMsgId);
				c.setLocalMsgId(lmd);
				c.settStamp(date);
				c.setMessage(msg);
				c.setStatus(status);
				c.setMsgType(msgType);
				c.setsType(sType);
				c.setSrcId(srcId);
				c.setPd(product);
				c.setMel(listMedia);
				list.add(c);
			}
			// With no rows, conversationStreams stays null and the sort below throws; the catch
			// turns that into a null return.
			Collections.sort(list);
			if (list.size() > 0) {
				conversationStreams = list;
			}
			if (Constants.DEBUG_VERSION) {
				Log.d(this.getClass().getName(), "conversationStreams--------"
						+ conversationStreams.size());
			}
			Collections.sort(conversationStreams);

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				try {

					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Runs after the cursor is closed, also when reading failed.
		dbConnector.setCounter(key);
		return conversationStreams;
	}

	public void breakConnection() {
		if (connection != null) {
			connection.breakConnection();
		}
	}

	public void recreateDatabase() {
		if (dbConnector == null) {
			dbConnector = new ChatDbConnector(applicationContext);
		}
		dbConnector.dropAllTables();
	}

	/**
	 * Send meida to server
	 *
	 * @param cid
	 *            conversation id
	 * @param receiverId
	 *            id of recipient
	 * @param bizid
	 *            business id of admin
	 * @param sType
	 *            sType
	 * @param bizname
	 *            business name for reciever
	 * @param bizPic
	 *            user name of recipient
	 * @param listPath
	 *            containing list of file uri's
	 */
	public void sendMedia(String cid, String receiverId, String bizid,
			String sType, String bizname, String bizPic,
			ArrayList<String> listPath, ArrayList<String> listCp) {

		// Each call starts one more MultiMediaMsgConsumer on the shared Initiator queue.
		initiator = Initiator.getInstance();
		consumer = new MultiMediaMsgConsumer(Initiator.getQueue(),
				applicationContext);
		consumer.start();

		// Calendar instance to obtain current time
		Calendar lCDateTime = Calendar.getInstance();
		long timeStamp = lCDateTime.getTimeInMillis();

		// Creating local unique message id msgId
		String localMsgId = "A" + getUserId() + "_" + timeStamp;

		final MyMessage message = new MyMessage();
		message.setToken(getAuthToken());
		message.setCmi(localMsgId);
		message.setcType("chatp2p");
		message.setCmType("chatp2pm");
		message.setsId(getUserId());
		message.setDeviceId(getDeviceId());
		message.setbId(bizid);
		message.setcId(cid);
		message.setrId(receiverId);
		message.setMediaType("image");
		message.setCpn(listCp);
		message.setOs("2");

		MediaData obj = new MediaData();
		obj.setCpn(listCp);
		obj.setUris(listPath);
		obj.setMsgType("2-2");
		obj.setMessage(message);
		obj.setUrl(sharedPreference.getString("mediaPostUrl", null));

		// add entry in database for first time
		addMessageToDB(message, timeStamp, "2-2",
				"chatp2p");

		// add media entry for media
		dbConnector.addMedia(cid, obj, message);

		// queued once stored, so the echo of the server finds the rows
		BlockingQueue<MediaData> queue = Initiator.getQueue();
		queue.add(obj);

		ConversationItem item = new ConversationItem();
		item.setSrcId(getUserId());
		item.setLocalMsgId(message.getCmi());
		item.setMessage(message.getMessage());
		item.setcId(message.getcId());
		item.setStatus(0);
		item.settStamp(timeStamp);
		item.setMsgType("2-2");

		List<Media> listMedia = dbConnector
				.getMediaUsingLocalMsgId(message.getCmi());
		item.setMel(listMedia);

		CallBackCenter.getInstance().postNotificationName(
				50011,
				item);

	}

	public boolean needToShow(String hbid) {
		boolean status = true;

		// cId is hbid + "_" + user id, so "5" and "7" give "5_7". Returns true when that
		// conversation has no stored messages or no store is set up.
		String cId = hbid + "_" + getUserId();
		Cursor cursor = loadMessages(cId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				status = false;
			} else {
				status = true;
			}
		} else {
			status = true;
		}
		return status;

	}

	public void updateUserInfo(Context ctxt, final String vendorKey, String profileId,
			final String fname, final String lName, final String userImage) {

		String deviceId = Settings.Secure.getString(
				applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		String emailId = null;

		emailId = deviceId + "@" + vendorKey + ".com";

		// register on soldelor
		RegisterUser user = new RegisterUser();
		user.setDeviceId(deviceId);
		user.setfName(fname);
		user.setlName(lName);
		user.setOsType("2");
		user.setVendorKey(vendorKey);
		user.setEmail(emailId);
		user.setHbId(profileId);

		Gson gson = GsonContextLoader.getGsonContext();
		final String userJson = gson.toJson(user);
		
		// In order to be async, everything in here has to be in AsyncTask or
		// Thread
		@SuppressLint("NewApi")
		AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... objects) {
				// status is never set to true; the task only logs the answer.
				Boolean status = false;

				try {

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"url for name update======= "
										+ sharedPreference.getString(
												"updateUserInfo",
												null));
					}
					String result = HTTPHandler.uploadFile(
									null, userJson,
									sharedPreference.getString(
											"updateUserInfo",
											null));

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"update name api=== "
										+ sharedPreference.getString(
												"updateUserInfo",
												null));
						Log.d(this.getClass().getName(),
								"result from update name===  " + result);
					}
					Gson gson = GsonContextLoader.getGsonContext();
					ServerResponse serverResponse = gson.fromJson(result,
							ServerResponse.class);

					if (Constants.DEBUG_VERSION) {
						Log.d(this.getClass().getName(),
								"response code===== "
										+ serverResponse.getCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return status;
			}
		};

		// this will run your task based on device capabilities
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { null, null, null });
		} else {
			task.execute(new String[] { null, null, null });
		}

	}

}
