/*
 * Keeps a TCP link to the SDK's socket host and port open, reopens it after failures, and hands
 * received bytes and connect or close events to a delegate. Work that touches the client is queued
 * as tasks on the network thread of one selector, which the first instance creates and stores in a
 * static field. The client reports back through connectedClient, receivedData and the three
 * failure callbacks. The failure paths cancel any pending reconnect timer, reset per-connection
 * fields and arm a timer that queues connect() again. When an internet check passes after a
 * failure, a background thread may ask a load-balance endpoint for a new host and port before the
 * next attempt.
 */
package com.soldelor.sdk.tcpconnection;

import static com.soldelor.sdk.tcpconnection.TcpConnection.TcpConnectionState.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldelor.android.Constants;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.ServerResponse;
import com.soldelor.sdk.pojo.SocketData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns one SoldeLorClient at a time and reconnects on its own when it drops. Connect, send and
 * suspend work is queued on the single network thread of a selector that all instances share.
 */
public class TcpConnection extends SoldeLorClientAdapter {
	/**
	 * Static, so every instance shares one selector and one network thread; the first constructor
	 * call creates it.
	 */
	private static SoldeLorSelector selector;
	private SoldeLorClient client;
	public TcpConnectionState connectionState;
	public TcpConnectionDelegate delegate;
	/**
	 * Zero while no link is up; connectedClient sets it from generateChannelToken, and suspend or
	 * disconnect sets it back to zero.
	 */
	public volatile int channelToken = 0;
	/**
	 * Starts at 1, so the tokens handed out differ from the 0 that means no connection.
	 */
	static volatile Integer nextChannelToken = 1;
	private CharsetDecoder utf8Decoder;
	private boolean firstPacket;
	private int lastPacketLength;
	private long lastMessageId = 0;
	private boolean hasSomeDataSinceLastConnect = false;
	/**
	 * Failed connect attempts in a row; it picks the reconnect timer's delay and is reset to zero
	 * when data arrives or when an internet check passes after a failure.
	 */
	private int failedConnectionCount;
	/**
	 * Set on the first failure of a streak: 3 if data had arrived since the last connect, else 1.
	 */
	private int willRetryConnectCount = 5;
	/**
	 * Once true, new clients get an 80000 ms timeout instead of 150000 ms; it is set after a
	 * failure or drop while the internet check passes, and nothing in this class sets it back to
	 * false.
	 */
	private boolean isNextPort = false;
	private Timer reconnectTimer;
	/**
	 * Lock object for every check and clear of reconnectTimer.
	 */
	private final Integer timerSync = 1;
	private boolean wasConnected;

	public int transportRequestClass;
	SharedPreferences sharepreferences;

	/**
	 * Requires SoldeLorSDK.applicationContext to be set, since the USER_PREFS preferences read
	 * here later supply the load-balance flag to getNewPortOrIP.
	 */
	public TcpConnection(int did) {

		if (selector == null) {
			selector = new SoldeLorSelector();
			selector.spawnNetworkThread("network thread");
		}

		utf8Decoder = Charset.forName("UTF-8").newDecoder();
		connectionState = TcpConnectionStageIdle;
		sharepreferences = SoldeLorSDK.applicationContext
				.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);

	}

	/**
	 * Returns the current counter and then increments it, so successive calls give 1, 2, 3; it is
	 * called from connectedClient.
	 */
	static int generateChannelToken() {
		int value = nextChannelToken;
		nextChannelToken++;
		return value;
	}

	public void connect() {
		// When offline, the delegate is told the link closed, through the stage queue, and no
		// retry timer is armed, so the next attempt waits for another connect() call.
		if (!isNetworkOnline()) {
			if (delegate != null) {
				final TcpConnectionDelegate finalDelegate = delegate;
				Utilities.stageQueue.postRunnable(new Runnable() {

					public void run() {
						finalDelegate.tcpConnectionClosed(TcpConnection.this);
					}
				});

			}
			return;
		} else {
			  selector.scheduleTask(new Runnable() {

				public void run() {

					if (Constants.DEBUG_VERSION)
						Log.d(this.getClass().getName(),
								"connectionState========="+connectionState);
					// If a connect is already running or up with a live client, the task does
					// nothing, so repeated calls from sendData or timers do not open a second
					// socket.
					if ((connectionState == TcpConnectionStageConnected || connectionState == TcpConnectionStageConnecting) && client != null) {
						return;
					}
					connectionState = TcpConnectionStageConnecting;
					try {
						
						// Cancels a pending reconnect timer so it cannot fire connect() again
						// while this attempt runs.
						try {
							synchronized (timerSync) {
								if (reconnectTimer != null) {
									reconnectTimer.cancel();
									reconnectTimer = null;
								}
							}
						} catch (Exception e) {
							Log.e("SoldeLor", e.getMessage());
						}

						lastPacketLength = 0;
						wasConnected = false;
						hasSomeDataSinceLastConnect = false;

						// A leftover client, for example one still held in the Reconnecting state,
						// is detached and dropped before a new one is opened, so its callbacks no
						// longer reach this object.
						if (client != null)
						{
							client.removeListener(TcpConnection.this);
							client.dropConnection();
							client = null;

							if (Constants.DEBUG_VERSION)
								Log.d(this.getClass().getName(),
										"socket ip==>> "
												+ SoldeLorSDK.getSocketIp()
												+ " socket port==> "
												+ SoldeLorSDK.getSocketPort());

							client = selector.connect(
									new InetSocketAddress(SoldeLorSDK
											.getSocketIp(), SoldeLorSDK
											.getSocketPort()));

							client.addListener(TcpConnection.this);
							// After a failover to a possibly new address the shorter 80000 ms
							// timeout applies; otherwise it is 150000 ms.
							if (isNextPort) {
								client.setTimeout(80000);
							} else {
								client.setTimeout(150000);
							}
							selector.wakeup();
							return;
						}

						// First-connect path: same setup as above, without a client to drop.
						if (client == null) {
							client = selector.connect(new InetSocketAddress(
									SoldeLorSDK.getSocketIp(), SoldeLorSDK
											.getSocketPort()));

							client.addListener(TcpConnection.this);
							if (isNextPort) {
								client.setTimeout(80000);
							} else {
								client.setTimeout(150000);
							}
							selector.wakeup();
						}

					} catch (Exception e) {

						try {
							synchronized (timerSync) {
								if (reconnectTimer != null) {
									reconnectTimer.cancel();
									reconnectTimer = null;
								}
							}
						} catch (Exception timerError) {
							Log.e("SoldeLor", timerError.getMessage());
						}

						// If creating the client throws, the state becomes Reconnecting and the
						// delegate is told on this network thread, not through the stage queue as
						// in the offline path.
						connectionState = TcpConnectionStageReconnecting;
						if (delegate != null) {
							delegate.tcpConnectionClosed(TcpConnection.this);

						}

						failedConnectionCount++;

						if (failedConnectionCount == 1) {
							if (hasSomeDataSinceLastConnect) {
								willRetryConnectCount = 3;
							} else {
								willRetryConnectCount = 1;
							}
						}
						
						// When connectivity looks fine, the failure is treated as a host problem.
						// getNewPortOrIP runs on its own thread, so the retry below may still use
						// the old address. The counter reset keeps the short delay.
						if (Utilities.checkInternetConnection()) {
							isNextPort = true;
							getNewPortOrIP();
							failedConnectionCount = 0;
						}

						Log.e("SoldeLor", String.valueOf(e.getMessage()));

						// The first run comes after 300 ms, or 500 ms once three failures have
						// built up, and it repeats every 1000 or 2000 ms. The TimerTask runs on
						// the Timer's own thread, so it queues the work on the selector. That work
						// cancels the timer before calling connect(), so normally it fires only
						// once.
						try {
							reconnectTimer = new Timer();
							reconnectTimer.schedule(new TimerTask() {

								public void run() {
									selector.scheduleTask(new Runnable() {
										public void run() {
											try {
												synchronized (timerSync) {
													if (reconnectTimer != null) {
														reconnectTimer.cancel();
														reconnectTimer = null;
													}
												}
											} catch (Exception e) {
												Log.e("SoldeLor", e.getMessage());
											}
											connect();
										}
									});
								}
							}, failedConnectionCount >= 3 ? 500 : 300,
									(failedConnectionCount >= 3 ? 2000
											: 1000));
						} catch (Exception timerError) {
							Log.e("SoldeLor", timerError.getMessage());
						}
					}
				}
			});

		}
	}

	/**
	 * Runs on the caller's thread; suspendConnection(true) queues it onto the network thread
	 * instead.
	 */
	private void suspendConnectionInternal() {
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "suspendConnectionInternal!!!!!!");
		synchronized (timerSync) {
			if (reconnectTimer != null) {
				reconnectTimer.cancel();
				reconnectTimer = null;
			}
		}
		// An Idle or already Suspended connection only has its timer cancelled, so the delegate is
		// not told of a close twice.
		if (connectionState == TcpConnectionStageIdle || connectionState == TcpConnectionStageSuspended)
			return;
		Log.d("SoldeLor", "suspend connnection " + this);
		connectionState = TcpConnectionStageSuspended;
		// The listener is removed before the drop so the dropped client's callbacks no longer
		// reach handleDisconnect.
		if (client != null) {
			client.removeListener(this);
			client.dropConnection();
			client = null;
		}
		if (delegate != null) {
			delegate.tcpConnectionClosed(TcpConnection.this);
		}
		firstPacket = true;
		lastPacketLength = 0;
		channelToken = 0;
		wasConnected = false;
	}
	/**
	 * Drops the client at once on the calling thread. Unlike suspendConnectionInternal, it does
	 * not cancel the reconnect timer, notify the delegate or reset channelToken.
	 */
	public  void breakConnection(){
		if (client != null) {
			client.removeListener(this);
			client.dropConnection();
			client = null;
		}
		
		connectionState = TcpConnectionStageSuspended;
		
	}

	/**
	 * Pass true from other threads so the teardown is queued on the network thread; false runs it
	 * right away.
	 */
	public void suspendConnection(boolean task) {
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "suspendConnection========="+task);
		if (task) {
			selector.scheduleTask(new Runnable() {
				public void run() {
					suspendConnectionInternal();
				}
			});
		} else {
			suspendConnectionInternal();
		}
	}

	public void resumeConnection() {
	}

	/**
	 * Called when handling received data throws: tears down at once, then sets Reconnecting so the
	 * connect() task is not skipped.
	 */
	private void reconnect() {
		suspendConnection(false);
		connectionState = TcpConnectionStageReconnecting;
		connect();
	}

	/**
	 * Idle means never connected or reset by a disconnect; Connected is set in connectedClient;
	 * Suspended means torn down on request.
	 */
	public static enum TcpConnectionState {
		TcpConnectionStageIdle, TcpConnectionStageConnecting, TcpConnectionStageReconnecting, TcpConnectionStageConnected, TcpConnectionStageSuspended
	}

	public void sendData(final String msgData) {
		selector.scheduleTask(new Runnable() {
			public void run() {
				// connect() only queues its work, so that work has not run when the check below
				// happens; the write goes ahead only if a client already exists and is not
				// disconnected.
				if (connectionState == TcpConnectionStageIdle || 
						connectionState == TcpConnectionStageReconnecting || 
						connectionState == TcpConnectionStageSuspended || 
						client == null) {
					connect();
				}
				
				if (client != null && !client.isDisconnected()) {
					Log.d(this.getClass().getName(), "msgStr=======>>>  " + msgData);
					Charset coder = Charset.forName("UTF-8");
					// Null or empty messages are skipped; others are encoded as UTF-8 and passed
					// to the client's write.
					if (msgData != null && msgData.length() > 0) {
						ByteBuffer dataBuffer = coder.encode(CharBuffer.wrap(msgData));
						client.write(dataBuffer);
					}
				}
			}
		});
	}

	/**
	 * Sets little-endian order and rewinds to position 0 so the delegate reads the whole buffer
	 * from the start; an exception from the delegate reaches receivedData, which reconnects.
	 */
	private void readData(ByteBuffer buffer) throws Exception {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();
		if (delegate != null) {
			delegate.tcpConnectionReceivedData(this, buffer);
		}
	}

	/**
	 * Shared by unconnectableClient, droppedClient and disconnectedClient.
	 */
	public void handleDisconnect(SoldeLorClient client, Exception e,
			boolean timedout) {
		synchronized (timerSync) {
			if (reconnectTimer != null) {
				reconnectTimer.cancel();
				reconnectTimer = null;
			}
		}
		if (e != null) {
			Log.d(this.getClass().getName(), "Disconnected " + this + " with error "
					+ e);
		} else {
			Log.d(this.getClass().getName(), "Disconnected " + this);
		}

		

		channelToken = 0;
		lastPacketLength = 0;
		wasConnected = false;

		// Connecting, Connected and Reconnecting fall back to Idle, which lets connect() and
		// sendData start a new attempt; Suspended and Idle stay as they are.
		if (connectionState != TcpConnectionStageSuspended&&connectionState != TcpConnectionStageIdle) {
			connectionState = TcpConnectionStageIdle;
		}
		
		if (Utilities.checkInternetConnection()) {
			isNextPort = true;
			getNewPortOrIP();
			failedConnectionCount = 0;
		}
		if (Constants.DEBUG_VERSION)
		Log.d("SoldeLor", "Reconnect " + SoldeLorSDK.getSocketIp() + ":"
				+ SoldeLorSDK.getSocketPort() + " " + TcpConnection.this);

		// The delay and period are both 300 ms, or 500 ms once failedConnectionCount is above 3.
		// As in connect(), the queued task cancels the timer before calling connect(), so it
		// normally runs once.
		try {
			reconnectTimer = new Timer();
			reconnectTimer.schedule(new TimerTask() {
				public void run() {
					selector.scheduleTask(new Runnable() {
						public void run() {
							try {
								synchronized (timerSync) {
									if (reconnectTimer != null) {
										reconnectTimer.cancel();
										reconnectTimer = null;
									}
								}
							} catch (Exception e) {
								Log.e("SoldeLor", e.getMessage());
							}
							connect();
						}
					});
				}
			}, (failedConnectionCount > 3 ? 500 : 300), 
				(failedConnectionCount > 3 ? 500 : 300));
		} catch (Exception timerError) {
			Log.e("SoldeLor", timerError.getMessage());
		}
	}

	@Override
	public void connectedClient(SoldeLorClient client) {
		connectionState = TcpConnectionStageConnected;
		// Each successful connect gets a new token, so tokens from earlier links differ from the
		// current one.
		channelToken = generateChannelToken();
		wasConnected = true;
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "connected client!!!!!!!" + delegate);
		if (delegate != null) {
			delegate.tcpConnectionConnected(this);
		}
	}

	@Override
	public void unconnectableClient(SoldeLorClient client, Exception cause) {
		handleDisconnect(client, cause, false);
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "unconnectableClient in tcp connection");
	}

	@Override
	public void droppedClient(SoldeLorClient client, IOException cause) {
		// Runs the adapter's own handling first, then this class's disconnect handling.
		super.droppedClient(client, cause);
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "connection dropped in tcp connection");
		// The drop counts as a timeout only when the cause is a SocketTimeoutException.
		handleDisconnect(client, cause,
				(cause instanceof SocketTimeoutException));
	}

	@Override
	public void disconnectedClient(SoldeLorClient client) {
		handleDisconnect(client, null, false);
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "disconnectedClient in tcp connection");
	}

	@Override
	public void receivedData(SoldeLorClient client, ByteBuffer data) {
		try {
			// Any data received ends a failure streak, so the next failure counts from 1 again.
			failedConnectionCount = 0;
			readData(data);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
			if (Constants.DEBUG_VERSION)
				System.out.println("exception caught here!!!!!!!!!!!!");
			// An error while the delegate handles data tears the link down and opens a fresh one.
			reconnect();

		}
	}

	@Override
	public void sentData(SoldeLorClient client, int bytes) {
		if (Constants.DEBUG_VERSION)
			Log.d(this.getClass().getName(), "send data overrided method!!!!");
	}

	/**
	 * Returns at once and does its work on a new thread. It contacts the load-balance endpoint
	 * only when a "loadbalance" preference exists. It posts the current IP and port as JSON to
	 * SoldeLorSDK.getLoadBalanceApi() and stores the IP and port from the reply. Any exception,
	 * such as a reply without data, is printed and the remaining steps are skipped.
	 */
	public void getNewPortOrIP() {

		new Thread(new Runnable() {
			public void run() {

				try {
					SocketData sockData = new SocketData();
					sockData.setIp(SoldeLorSDK.getSocketIp());
					sockData.setPort(SoldeLorSDK.getSocketPort());
					String socketJson = GsonContextLoader.getGsonContext()
							.toJson(sockData);
					String loadBalanceApi = sharepreferences.getString(
							"loadbalance", null);
					if (Constants.DEBUG_VERSION)
						Log.d(this.getClass().getName(),
								"lolad balance api=======  " + loadBalanceApi);
					if (loadBalanceApi != null) {
						String result = Utilities.postToUrl(
								SoldeLorSDK.getLoadBalanceApi(), socketJson);
						ServerResponse socketResponse = GsonContextLoader
								.getGsonContext().fromJson(result,
										ServerResponse.class);
						SocketData newSockdata = socketResponse.getData()
								.getSocketData();
						SoldeLorSDK.setSocketIp(newSockdata.getIp());
						SoldeLorSDK.setSocketPort(newSockdata.getPort());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Assumes the network is online if the check itself fails.
	public static boolean isNetworkOnline() {
		boolean status = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) SoldeLorSDK.applicationContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// An active network counts as online if it is connected, connecting, or just
			// available.
			if (netInfo != null && (netInfo.isConnectedOrConnecting()
					|| netInfo.isAvailable())) {
				status = true;
			} else {
				// Falls back to the mobile and Wi-Fi network types.
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					status = true;
				} else {
					netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netInfo != null && netInfo.isConnectedOrConnecting())
						status = true;
					else
						status = false;
				}
			}
		} catch (Exception e) {
			Log.e("soldeLor", e.getMessage());
		}
		return status;
	}

	/**
	 * tcpConnectionClosed comes from connect() and the suspend path, tcpConnectionConnected from
	 * connectedClient, and tcpConnectionReceivedData from readData.
	 */
	public static interface TcpConnectionDelegate {
		public abstract void tcpConnectionClosed(TcpConnection connection);

		public abstract void tcpConnectionReceivedData(
				TcpConnection connection, ByteBuffer data);

		public abstract void tcpConnectionConnected(TcpConnection connection);

		public abstract void tcpConnectionProgressChanged(
				TcpConnection connection, long messageId, int read, int sent);

		public abstract void tcpConnectionQuiackAckReceived(
				TcpConnection tcpconnection, int ack);
	}
}
