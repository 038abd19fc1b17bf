/*
 * Hosts the seller portal in a WebView and wraps it with a native side drawer, a toolbar search
 * box, a chat badge and photo or PDF pickers. onCreate builds the drawer with it locked and the
 * action bar hidden, loads the portal and exposes callFun to the page as "KitKatWebview". When the
 * page reports the signed-in user through onReceivedChatData, the header is filled and chat is set
 * up, and onSuccess unlocks the drawer and acts on any pending push intent. Every chat server call
 * goes through checktokenStatus, which first fetches a login token through getLoginToken when
 * needed. Picker requests from the page pass through permissions, openCamera or showOptions and
 * onActivityResult, and the results are handed back to page JavaScript.
 */
package com.veldania.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.chat.ConversationActivity;
import com.soldelor.chat.MainActivity1;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.analytics.GAanalytics;
import com.veldania.analytics.OmnitureHelper;
import com.veldania.lisners.ServerResponse;
import com.veldania.lisners.WebCallBackLisners;
import com.veldania.pojo.NavItem;
import com.veldania.pojo.ServerData;
import com.veldania.pojo.SubMenuVo;
import com.veldania.pojo.UserVo;
import com.veldania.utils.ChatConfigUtil;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.DeepLinkUtil;
import com.veldania.utils.ImageUtil;
import com.veldania.utils.JSCallFun;
import com.veldania.utils.MerchantUtil;
import com.veldania.utils.PushUtil;
import com.veldania.utils.SCLog;
import com.veldania.utils.SellerPref;
import com.veldania.utils.TokenUtil;
import com.veldania.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives chat notifications from CallBackCenter through didReceivedNotification, and drawer
 * refresh requests from the enable-chat screen through enableChat.
 */
public class SellerHomeScreen extends SellerBaseActivity implements CallBackCenter.CallBackCenterDelegate,
		com.veldania.lisners.UpdateChat {
	/**
	 * Must stay equal to the case 200 handled in onRequestPermissionsResult; both picker paths use
	 * this one code.
	 */
	private int permsRequestCode = 200;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout navDrawerView;
	/**
	 * Request codes 2 and 3 let onActivityResult route a result to postImage or postPdFData.
	 */
	private static final int CHOOSE_IMAGE_FROM_CAMERA_AND_GALLERY = 2;
	private static int CHOOSE_PDF = 3;
	private WebView web;
	private String currentPicturePath;
	/**
	 * failedUrl is written by onReceivedError when the offline page is shown, and reloaded by the
	 * bridge's onError callback.
	 */
	private String pushToken, failedUrl;
	private CharSequence mTitle;
	private TextView merchantIdTv, emailIdTv, weblinkTv, companyNameTv,
			profileTv;
	private LinearLayout headerlayout;
	ConversationItem item;
	private ImageView profile_image;
	private LinearLayout splashScreen;
	/**
	 * Page URLs in this set are left out of page-view tracking in onPageFinished.
	 */
	private HashSet<String> ignoreurl;
	private CustomProgressDialog customProgressDialog;
	/**
	 * These flags carry state across the permission dialog and the picker activity. showAddProduct
	 * selects camera versus options after permission is granted; both flags select which page
	 * function gets the picked image.
	 */
	private boolean showAddProduct, showGstproduct;
	private CharSequence mDrawerTitle;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private GAanalytics anatytics;
	private Toolbar toolbar;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private SellerPref appPreference;
	private SharedPreferences sharePreference;
	private TextView count_txt;

	/**
	 * Drawer groups and their children, keyed by group title; prepareData replaces both maps and
	 * lists on every call.
	 */
	private List<NavItem> listParent;
	private HashMap<String, List<SubMenuVo>> listDataChild;
	private MenuInflater mInflater;
	private MenuItem chatbutton;
	private Menu optionsMenu;
	/**
	 * Set on logout and cleared once the page navigates away from the home URLs; while set, back
	 * closes the activity instead of navigating.
	 */
	boolean needToClose;
	private NavExpandListAdapter customAdapter;
	String userlogo;
	private UserVo user;
	private SearchView searchView;
	/**
	 * Holds the first back press at the root page, so only a second press exits.
	 */
	private boolean isBackPressed;
	boolean isLogout = false;
	/**
	 * Stays null until openCamera assigns it; getAlbumDir dereferences it, so image files can only
	 * be created after openCamera has run.
	 */
	private SCSellerStorageDir mAlbumStorageDirFactory = null;
	/**
	 * Path of the file the camera app writes to; postImage passes it to ImageUtil to read the
	 * shot.
	 */
	private String mCurrentPhotoPath;
    /**
     * The permission result handler reads only the first entry of grantResults, which belongs to
     * the first permission here.
     */
    private String[] perms={"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.CAMERA"};
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		OmnitureHelper.setContext(getApplicationContext());
		OmnitureHelper.setDebug(true);
		OmnitureHelper.collectLifecycleData();
		initImgLoader(this);
		// The dialog is shown first; it is hidden again at once if the splash screen is visible,
		// because the splash then serves as the loading indicator.
		showProgress();
		appPreference = SellerPref.getInstance(this);
		sharePreference = SellerPref.getInstance(this).getAppPreferences();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		web = (WebView) findViewById(R.id.webview01);
		if (Build.VERSION.SDK_INT < 21) {
			findViewById(R.id.llBottomContainer);
		}
		anatytics = new GAanalytics(this);
		ChatConfigUtil.getInstance(this).initChat();
		ChatConfigUtil.getInstance(this).enableDebugging();
		ignoreurl = OmnitureHelper.putIgnoreUrl();
		setupToolBar(toolbar, "MarketHub");
		ApplicationLoader.clearNotification();
		// setupNavDrawer runs prepareData, which reads appPreference, so appPreference must be
		// assigned above this call.
		setupNavDrawer();
		getSupportActionBar().hide();
		Utilities.setFabricCrashLytics();
		// After a recreate, the WebView gets back its history and page from the saved bundle.
		if (savedInstanceState != null) {
			web.restoreState(savedInstanceState);
		}
		// splashScreen must be found before any load starts, because MyWebViewClient.onPageStarted
		// reads it.
		splashScreen = (LinearLayout) findViewById(R.id.splashScreen);
		initWebViewSettings(web);

		web.setWebViewClient(new MyWebViewClient());

		// Registers this activity so the enable-chat screen can call enableChat and rebuild the
		// drawer.
		EnableChatScreen.setChatLisner(this);
		if (splashScreen.getVisibility() == View.VISIBLE) {
			hideProgress();
		}
		// The query carries the device type and the app version name to the portal.
		web.loadUrl("https://portal.markethub.example?device=android&version=" + ApplicationLoader.getAppVersionName());
		// The page reaches callFun under the name "KitKatWebview"; its callbacks drive login,
		// picker and logout handling.
		web.addJavascriptInterface(callFun, "KitKatWebview");
		NotificationManager notifyer = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with id 0 when the home screen opens.
		notifyer.cancel(0);

		// Progress above 60 percent counts as loaded: the WebView is shown and the splash is set
		// to GONE for good. From then on onPageStarted shows the progress dialog instead.
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				SCLog.debug("newProgress===========" + newProgress);
				if (newProgress > 60) {
					try {
						web.setVisibility(View.VISIBLE);
						splashScreen.setVisibility(View.GONE);
						hideProgress();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		//checking if app opened through deeplink
		try {
			// A launch with no data URI is tracked as "Direct"; otherwise the URI is passed on so
			// the launch source is recorded.
			if (getIntent().getData() == null) {
				HashMap<String, Object> contextData = new HashMap<String, Object>();
				contextData.put("App.tracking_code", "Direct");
				OmnitureHelper.trackState("Home LAUNCHED", contextData);
			} else {
				Uri uri = Uri.parse(getIntent().getData().toString());
				if (uri != null) {
					OmnitureHelper.trackAppsource(uri);
				}
			}
		} catch (Exception e) {
			SCLog.error("" + e.getMessage());
		}
		// The launch intent goes through the same handling as a later intent. If a push intent is
		// handled here, its action becomes "0", so onSuccess will not repeat it; if "isloggedin"
		// is stored false, this skips it and onSuccess handles it after login.
		onNewIntent(getIntent());
	}

	/**
	 * Callbacks fired by the portal page through the JavaScript bridge. View updates inside them
	 * are posted with runOnUiThread.
	 */
	JSCallFun callFun = new JSCallFun(new WebCallBackLisners() {
		@Override
		public void onReceivedChatData(String userJson) {
			// Marks the seller as signed in, so onNewIntent handles push intents from now on.
			sharePreference.edit().putBoolean("isloggedin", true)
					.commit();
			SCLog.debug("getChatcredentials called");

			Gson gson = new Gson();
			// The parsed user is kept in a field because the drawer header's web-link click reads
			// its company URL later.
			user = gson.fromJson(userJson, UserVo.class);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					appPreference.saveMerchantData(user);
					companyNameTv.setText(user.getCompanyName());
					emailIdTv.setText(user.getEmail());
					merchantIdTv.setText("MID : " + user.getM_id());
					if (user.getLogo() != null && user.getLogo().length() > 0) {
						if (user.getLogo().startsWith("https://")) {
							userlogo = user.getLogo();
						} else {
							userlogo = "https://" + user.getLogo();
						}
						loader.getInstance().displayImage(userlogo,
								profile_image, options);
					} else {
						// With no logo, the avatar shows the company name's first letter in upper
						// case. An exception from a null or empty name is swallowed after
						// profileTv has already been made visible.
						profile_image.setVisibility(View.GONE);
						if (user != null) {
							try {
								profileTv.setVisibility(View.VISIBLE);
								char first = user.getCompanyName().charAt(0);
								profileTv.setText(String.valueOf(first)
										.toUpperCase());
							} catch (Exception e) {

							}
						}
					}
				}
			});

			// Chat status "0" or "4" hides the chat button, and any other value shows it.
			// chatbutton is assigned in onCreateOptionsMenu, so this relies on the menu already
			// existing.
			if ("0".equals(user.getChat_status())
					|| "4".equals(user.getChat_status())) {
				chatbutton.setVisible(false);
			} else {
				chatbutton.setVisible(true);
				// With a stored hb id the chat SDK starts at once. Without one, createMerchants
				// registers the merchant, and its reply is passed through checktokenStatus on to
				// updateMerchants.
				if (user.getHb_id() != null && user.getHb_id().length() > 0
						&& !"".equals(user.getHb_id())) {
					try {
						SoldeLorSDK.getInstance(SellerHomeScreen.this).init(
								SellerHomeScreen.this, user.getVendor_id(),
								user.getHb_id(), user.getName(),
								user.getLastname(), userlogo, user.getEmail());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					createMerchants(user.getVendor_id(), user.getName(),
							user.getLastname(), user.getCompanyName(),
							user.getM_id());
				}

			}
			// Sends the push token, unlocks the drawer and handles any push intent that was
			// waiting for login.
			SellerHomeScreen.this.onSuccess();
			OmnitureHelper.postDatatoOminiture(appPreference);
		}

		/*
		 * Lets the user supply a GST certificate by camera or as a PDF
		 */
		@Override
		public void ChooseGstCert() {
			// Clearing showAddProduct makes the permission result open showOptions, the GST choice
			// dialog, rather than the camera. Below API 23 no runtime request is made and the
			// dialog opens directly.
			showAddProduct = false;
			try {
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                    requestPermissions(perms,permsRequestCode);
                }else{
                    showOptions();
                }
			} catch (Exception e) {
				SCLog.error(e.getMessage());
			}
		}

		@Override
		public void onChooseImage(int minSelect, int maxSelect) {
			// Clearing showGstproduct means only camForAndroid receives this image; minSelect and
			// maxSelect are only logged.
			showAddProduct = true;
			showGstproduct = false;
			SCLog.debug("min select====" + minSelect + " max select===" + maxSelect);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(perms,permsRequestCode);
				} else {
					openCamera();
				}
			} catch (Exception e) {
				SCLog.error(e.getMessage());
			}

		}

		@Override
		public void onLogOut() {
			// Both flags are set, so the next back press finishes the activity; isLogout takes
			// precedence in onBackPressed and also breaks the SDK connection.
			isLogout = true;
			needToClose = true;
			hideActionBar();
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
			// The chat socket is closed before the local chat database is deleted and the app
			// config is cleared.
			ChatConfigUtil.getInstance(SellerHomeScreen.this)
					.disconnectToSocket();
			ChatConfigUtil.getInstance(SellerHomeScreen.this).deleteDatabase();
			ApplicationLoader.clearConfig();
			HashMap<String, Object> contextData = new HashMap<String, Object>();
			contextData.put("App.Logout", "1");
			OmnitureHelper.trackAction("Logout", contextData);
		}

		@Override
		public void onError() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Reloads the URL that onReceivedError replaced with the offline page.
					web.loadUrl(failedUrl);
				}
			});
		}

	});

	private void setToken(String pushtoken) {
		// Only the push-token argument is passed, so checktokenStatus takes its sendPushToken
		// branch.
		checktokenStatus(null, null, pushtoken);
	}

	private void loadNotificationUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Portal links open in the WebView, other http or https links open in an outside viewer,
		// and any other scheme is ignored.
		if (isPortalUrl(uri)) {
			web.loadUrl(url);
		} else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(uri);
			startActivity(viewIntent);
		}
	}

	/** Only https links to the portal's own host stay in the WebView. */
	private static boolean isPortalUrl(Uri uri) {
		// Scheme and host are compared without regard to case, and the host must match exactly; an
		// http link or another host opens outside the app.
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "portal.markethub.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chat is set up again on every resume and the badge TextView is rebound. On the first
		// resume count_txt may still be null because the menu is created later.
		ChatConfigUtil.getInstance(this).initChat();
		ChatConfigUtil.getInstance(this).setChatCounter(count_txt);
		pushToken = SellerPref.getInstance(this).getPushToken();
		SCLog.debug("push token in on resume=======" + pushToken);
	}

	@Override
	protected void onStart() {
		super.onStart();
		anatytics.trackPageView("SellerHomeScreen", null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the unread-count notifications (id 50004) that didReceivedNotification handles.
		CallBackCenter.getInstance().removeObserver(this, 50004);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		optionsMenu = menu;
		mInflater = getMenuInflater();
		mInflater.inflate(R.menu.main, menu);
		// chatbutton is kept so onReceivedChatData can show or hide it later.
		chatbutton = optionsMenu.findItem(R.id.action_chat);
		SupportMenuItem chatItem = (SupportMenuItem) menu
				.findItem(R.id.action_chat);
		View chat_layout = chatItem.getActionView();
		count_txt = (TextView) chat_layout.findViewById(R.id.count_txt);
		LinearLayout main_layout = (LinearLayout) chat_layout
				.findViewById(R.id.chat_layout);
		// The badge layout gets its own click handler. Stored chat status "3" opens the
		// enable-chat screen; any other status opens the conversations.
		main_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("3".equals(appPreference.getChatStatus())) {
					goToEnableChatScreen();
				} else {
					goToConversationScreen();
				}
			}
		});
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(getResources().getColor(R.color.white));
		searchEditText.setHintTextColor(getResources()
				.getColor(R.color.white));
		searchView.setQueryHint("Search Active Products");
		// A submitted query opens SearchScreen; returning false leaves the SearchView's own
		// handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				gotoSearchScreen(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}

	private void goToConversationScreen() {
		anatytics.trackEvent("SellerHomeScreen", "chat_button_pressed",
				"ConversationScreen", null, null);
		// Conversations open only once chat verification is done; otherwise the user just sees
		// "Connecting...".
		if (ChatConfigUtil.getInstance(SellerHomeScreen.this)
				.isVerifiedWithChat()) {
			HashMap<String, Object> contextData = new HashMap<String, Object>();
			contextData.put("App.PageName", "Chat screen");
			Analytics.trackState("Chat screen", contextData);
			Intent intent = new Intent(this, ConversationActivity.class);
			startActivity(intent);
		} else {
			showToastMessage(SellerHomeScreen.this, "Connecting...");
		}
	}

	private void goToEnableChatScreen() {
		anatytics.trackEvent("SellerHomeScreen", "chat_button_pressed",
				"EnableChatScreen", null, null);
		Intent enableChat = new Intent(this, EnableChatScreen.class);
		startActivity(enableChat);
	}

	private void gotoSearchScreen(String query) {
		Intent searchIntent = new Intent(SellerHomeScreen.this,
				SearchScreen.class);
		searchIntent.putExtra("query", query);
		searchIntent.putExtra("source", "search");
		startActivity(searchIntent);
	}

	private void gotoNotificationScreen() {
		// The notification list reuses SearchScreen, with source "notification" and the query
		// "Notifications".
		Intent searchIntent = new Intent(SellerHomeScreen.this,
				SearchScreen.class);
		searchIntent.putExtra("query", "Notifications");
		searchIntent.putExtra("source", "notification");
		startActivity(searchIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean val = false;
		switch (item.getItemId()) {
		// Only the chat item is handled here and reported as consumed; every other item returns
		// false.
		case R.id.action_chat:
			goToConversationScreen();
			val = true;
			break;

		default:
			break;
		}
		return val;

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Pairs with onSaveInstanceState so the page and its back history survive a recreate.
		web.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		web.saveState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked separately, and any result other than RESULT_OK is ignored.
		if (requestCode == CHOOSE_IMAGE_FROM_CAMERA_AND_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			postImage(data);
		}
		if (requestCode == CHOOSE_PDF && resultCode == Activity.RESULT_OK) {
			postPdFData(data);
		}
	}

	private void postPdFData(Intent data) {
		try {
			String userJson = ImageUtil.getInstance(this).postPdFData(data);
			// The returned string is placed unquoted as the argument of the page function, so it
			// must be a JavaScript literal such as a JSON object.
			web.loadUrl("javascript:camForAndroidGSTCERT(" + userJson + ")");
			SCLog.debug("jsondata==" + userJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void postImage(Intent data) {
		try {
			String userJson = ImageUtil.getInstance(this).getImageData(
					mCurrentPhotoPath, data);
			// At most one flag is true, because onChooseImage clears showGstproduct and
			// ChooseGstCert clears showAddProduct. Each flag is reset after use, so a later picker
			// result is not sent to the wrong page function.
			if (showAddProduct) {
				web.loadUrl("javascript:camForAndroid(" + userJson + ")");
				showAddProduct = false;
			}
			if (showGstproduct) {
				web.loadUrl("javascript:camForAndroidGSTCERT(" + userJson + ")");
				showGstproduct = false;
			}
		} catch (Exception e) {
			SCLog.error(e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back is handled in a fixed order: logout, then close flag, then WebView history, then
		// the double-press exit. For example, at the root page the first press only sets
		// isBackPressed and shows a toast, and the second press exits. Any history step clears the
		// flag.
		if (isLogout) {
			SoldeLorSDK.getInstance(this).breakConnection();
			finish();
		} else if (needToClose) {
			ChatConfigUtil.getInstance(this).disconnectToSocket();
			finish();
		} else if (web.canGoBack()) {
			isBackPressed = false;
			web.goBack();
		} else if (isBackPressed) {
			super.onBackPressed();
		} else {
			isBackPressed = true;
			showToastMessage(this, "Press back again to exit");
		}
	}

	private void onSuccess() {
		pushToken = SellerPref.getInstance(this).getPushToken();
		SCLog.debug("pushtoken============" + pushToken);
		// The token is sent only while appPreference does not yet report the seller as logged in.
		if (pushToken != null && !"".equals(pushToken)
				&& !appPreference.isLoggedIN()) {
			setToken(pushToken);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Called from a bridge callback, so the drawer rebuild and unlock are posted to
				// the UI thread.
				prepareData();
				customAdapter = new NavExpandListAdapter(SellerHomeScreen.this,
						listParent, listDataChild);
				mDrawerList.setAdapter(customAdapter);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				getSupportActionBar().show();
			}
		});
		Intent intent = getIntent();
		SCLog.debug("intent action===========" + intent.getAction());
		// Action "1" marks an intent that came from a push notification. An "rUrl" extra means a
		// page link; without it the intent is a chat message.
		if ("1".equals(intent.getAction())) {
			if (intent.getStringExtra("rUrl") != null) {
				String rurl = intent.getStringExtra("rUrl");
				anatytics.trackEvent("PushNotification", "clicked", ""
						+ rurl, null, null);
				HashMap<String, Object> contextData = new HashMap<String, Object>();
				contextData.put("App. tracking_code", "PushNotification");
				OmnitureHelper.trackAction("Push Notification", contextData);
				SCLog.debug("rurl ===========" + intent.getStringExtra("rUrl"));

				loadNotificationUrl(rurl);
				// Setting the action to "0" stops the same intent being handled again on a later
				// pass.
				intent.setAction("0");
			} else {
				// For a chat push, the stored "pushmsz" preferences are cleared and the chat
				// screen opens with the extras "n", "hbId" and "cId". These are the keys
				// showInternalNotification writes.
				SharedPreferences push = getSharedPreferences("pushmsz", Context.MODE_PRIVATE);
				push.edit().clear().commit();
				SCLog.debug("verified user on sdk==="
						+ ChatConfigUtil.getInstance(this).isVerifiedWithChat());
				intent.setAction("0");
				Intent converintent = new Intent(this, MainActivity1.class);
				converintent.putExtra("bName", intent.getStringExtra("n"));
				converintent.putExtra("bId", intent.getStringExtra("hbId"));
				converintent.putExtra("cId", intent.getStringExtra("cId"));
				startActivity(converintent);

			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// View intents are handed to DeepLinkUtil together with the WebView.
		if(intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction())){
			DeepLinkUtil.getInstance().handleDeepLink(intent,web);
		}
		// A missing "isloggedin" entry counts as true, so push intents are handled unless a stored
		// false says otherwise.
		if (sharePreference != null
				&& sharePreference
						.getBoolean("isloggedin", true)) {
			SCLog.debug("on newIntent method");
			SCLog.debug("intent action===========" + intent.getAction());
			if ("1".equals(intent.getAction())) {
				if (intent.getStringExtra("rUrl") != null) {
					String rurl = intent.getStringExtra("rUrl");
					anatytics.trackEvent("PushNotification", "clicked", ""
							+ rurl, null, null);
					HashMap<String, Object> contextData = new HashMap<String, Object>();
					contextData.put("App. tracking_code", "PushNotification");
					OmnitureHelper.trackAction("Push Notification",
							contextData);
					SCLog.debug("rurl ===========" + intent.getStringExtra("rUrl"));
					loadNotificationUrl(rurl);
					intent.setAction("0");
				} else {
					SharedPreferences push = getSharedPreferences("pushmsz", Context.MODE_PRIVATE);
					push.edit().clear().commit();
					intent.setAction("0");
					Intent converintent = new Intent(this, MainActivity1.class);
					converintent.putExtra("bName", intent.getStringExtra("n"));
					converintent.putExtra("bId", intent.getStringExtra("hbId"));
					converintent.putExtra("cId", intent.getStringExtra("cId"));
					startActivity(converintent);

				}

			}
		}

	}

	private void hideActionBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread because onLogOut calls it from a bridge callback; the
				// drawer is locked closed again, as before login.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getSupportActionBar().hide();
			}
		});
	}

	public void checktokenStatus(final String status, final String hbid,
			final String pushtoken) {
		// Arguments are checked in a fixed order: hbid first, then pushtoken, then status. For
		// example, checktokenStatus("3", null, null) reaches setChatStatus("3"). Without a valid
		// token, getLoginToken fetches one and then routes the same way.
		if (TokenUtil.getInstance(this).getTokenStatus()) {
			if (hbid != null && hbid.length() > 0) {
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
				}
				updateMerchants(hbid);
			} else if (pushtoken != null) {
				hideProgress();
				sendPushToken(pushtoken);
			} else {
				setChatStatus(status);
			}
		} else {
			getLoginToken(status, hbid, pushtoken);
		}
	}

	@Override
	public void didReceivedNotification(final int notificationId,
			final Object... args) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 50008 needs no handling here
				if (notificationId == 50008) {

				} else if (notificationId == 50009) {
					// 50009 carries a message string in args[0] and is shown as a toast.
					String message = (String) args[0];
					showToastMessage(SellerHomeScreen.this, "" + message);
				} else if (notificationId == 50004) {
					// 50004 carries a ConversationItem. A count above zero shows the badge with
					// that number; zero or less hides it.
					item = (ConversationItem) args[0];
					int count = item.getCount();
					if (count_txt != null) {
						if (count > 0) {
							count_txt.setText("" + count);
							count_txt.setVisibility(View.VISIBLE);

						} else {
							count_txt.setVisibility(View.GONE);
						}
					}
					// A local notification is raised only while the stored chat status is "1".
					if (sharePreference != null && appPreference.getChatStatus().equals("1"))   {
                      showInternalNotification(item);
                    }

				}

			}
		});

	}

	private void showInternalNotification(ConversationItem item) {
		try {
			// The JSON keys match the push-intent extras read in onSuccess and onNewIntent, so
			// tapping the notification opens the same conversation.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msg", item.getMessage());
			jsonObject.put("cId", item.getcId());
			jsonObject.put("hbId", item.getBid());
			jsonObject.put("n", item.getUserName());
			new GCMIntentService().genrateGCMNotification(this, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setupNavDrawer() {
		// The data is prepared before any adapter exists. The drawer stays locked closed and the
		// action bar hidden until onSuccess unlocks them.
		prepareData();
		mTitle = mDrawerTitle = getTitle();
		navDrawerView = (LinearLayout) findViewById(R.id.navDrawerView);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ExpandableListView) findViewById(R.id.nav_left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getSupportActionBar().hide();
		View view = LayoutInflater.from(this).inflate(R.layout.header, null);

		// The header goes in before setAdapter, as ExpandableListView requires; it takes flat
		// position 0.
		mDrawerList.addHeaderView(view);

		headerlayout = (LinearLayout) view.findViewById(R.id.header_layout);
		profile_image = (ImageView) view.findViewById(R.id.profile_image);
		profileTv = (TextView) view.findViewById(R.id.profile_txt);
		merchantIdTv = (TextView) view.findViewById(R.id.merchant_id_txt);
		emailIdTv = (TextView) view.findViewById(R.id.email_txt);
		companyNameTv = (TextView) view.findViewById(R.id.company_name);
		weblinkTv = (TextView) view.findViewById(R.id.weblink_txt);
		weblinkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until onReceivedChatData has set user and the user has a company
				// URL.
				if (user != null && user.getCompanyUrl() != null) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse(user.getCompanyUrl()));
					startActivity(viewIntent);
				}

			}
		});

		customAdapter = new NavExpandListAdapter(this, listParent,
				listDataChild);
		mDrawerList.setAdapter(customAdapter);
		mDrawerList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		headerlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_ab_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// Group positions are offset by 1 because the header takes flat position 0.
				parent.setItemChecked(groupPosition + 1, true);
				String url = customAdapter.getGroup(groupPosition).getUrl();
				// Groups with an empty URL (Order, Product, Setting) skip this block and return
				// false, so the list expands them.
				if (url != null && url.length() > 0) {
					parent.setItemChecked(groupPosition + 1, true);
					// The feedback entry opens an email draft and returns true, which consumes the
					// click and leaves the drawer open.
					if (url.contains("mailto:feedback@markethub.example")) {
						shareToGMail("feedback@markethub.example",
								"feedback on mobile storemanager");
						return true;
					}
					if ("notification".equalsIgnoreCase(url)) {
						gotoNotificationScreen();
					} else {
						String pageurl = Utilities.makeAndroidUrl(url);
						SCLog.debug("WebUrl ===fromsidemenu==" + pageurl);
						web.loadUrl(pageurl);
					}
					mDrawerLayout.closeDrawer(navDrawerView);
				}
				return false;
			}
		});

		mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				SubMenuVo subMenu = customAdapter.getChild(groupPosition,
						childPosition);
				String url = subMenu.getUrl();
				int staus = subMenu.getStatus();
				// The chat toggle children have "3" or "1" as their URL, so they pass this
				// non-empty check.
				if (url != null && url.length() > 0) {
					int index = parent
							.getFlatListPosition(ExpandableListView
									.getPackedPositionForChild(groupPosition,
											childPosition));
					parent.setItemChecked(index, true);
					// Status 3 disables chat and status 1 enables it; both go through
					// checktokenStatus with a progress dialog. Any other child loads its URL
					// directly.
					if (staus == 3) {
						anatytics.trackEvent(
								"SideMenuScreen",
								"chat_disable_buuton_pressed",
								"SellerHomeScreen", null, null);
						showProgress();
						checktokenStatus("3", null, null);
						mDrawerLayout.closeDrawer(navDrawerView);
					} else if (staus == 1) {
						showProgress();
						checktokenStatus("1", null, null);
						mDrawerLayout.closeDrawer(navDrawerView);
					} else {
						web.loadUrl(url);
						mDrawerLayout.closeDrawer(navDrawerView);
					}
				}

				return false;
			}
		});
	}

	private void prepareData() {

		// Adding child data
		SubMenuVo subMenuPro = new SubMenuVo("Add Product",
				"https://portal.markethub.example/category?device=android");
		SubMenuVo subMenuProductList = new SubMenuVo("Product List",
				"https://portal.markethub.example/products/all?device=android");
		SubMenuVo subMenuBestSelling = new SubMenuVo("Best Selling products",
				"https://portal.markethub.example/products/bestsell?device=android");
		SubMenuVo subMenuLowInventory = new SubMenuVo("Low Inventory",
				"https://portal.markethub.example/products/lowinventory?device=android");

		// Adding child data
		final List<SubMenuVo> product_sub_menu = new ArrayList<SubMenuVo>();
		product_sub_menu.add(subMenuPro);
		product_sub_menu.add(subMenuProductList);
		product_sub_menu.add(subMenuBestSelling);
		product_sub_menu.add(subMenuLowInventory);

		// Adding child data
		SubMenuVo subMenuOrder = new SubMenuVo("Product to be dispatched",
				"https://portal.markethub.example/orders/product?device=android");
		SubMenuVo subMenuOrderList = new SubMenuVo("Order List",
				"https://portal.markethub.example/orders?device=android");
		SubMenuVo subMenuCourierPickup = new SubMenuVo("Track Courier Pickup",
				"https://portal.markethub.example/courier?device=android");

		// Adding child data
		final List<SubMenuVo> order_sub_menu = new ArrayList<SubMenuVo>();
		order_sub_menu.add(subMenuOrder);
		order_sub_menu.add(subMenuOrderList);
		order_sub_menu.add(subMenuCourierPickup);

		// Adding child data
		SubMenuVo subMenuSetting = new SubMenuVo("My Details",
				"https://portal.markethub.example/contact?device=android");

		// Adding child data
		final List<SubMenuVo> setting_sub_menu = new ArrayList<SubMenuVo>();
		setting_sub_menu.add(subMenuSetting);
		// The toggle follows the stored chat status: "1" adds "Disable Chat" (status 3), "3" adds
		// "Enable Chat" (status 1), and any other status adds no toggle.
		if ("1".equals(appPreference.getChatStatus())) {
			SubMenuVo subMenuChatToggle = new SubMenuVo(
					"Disable Chat", "3", 3);
			setting_sub_menu.add(subMenuChatToggle);
		} else if ("3".equals(appPreference.getChatStatus())) {
			SubMenuVo subMenuChatToggle = new SubMenuVo(
					"Enable Chat", "1", 1);
			setting_sub_menu.add(subMenuChatToggle);
		}

		// New collections are built on each call, so callers must give the result to a new
		// NavExpandListAdapter.
		listParent = new ArrayList<NavItem>();
		listDataChild = new HashMap<String, List<SubMenuVo>>();
		listParent.add(new NavItem(getString(R.string.Dashboard),
				R.drawable.dashborad,
				"https://portal.markethub.example/dashboard?device=android"));
		listParent.add(new NavItem(getString(R.string.Order),
				R.drawable.ic_order, ""));
		listParent.add(new NavItem(getString(R.string.Product),
				R.drawable.ic_product, ""));
		listParent
				.add(new NavItem(getString(R.string.Return),
						R.drawable.ic_return,
						"https://portal.markethub.example/returns?device=android"));
		listParent
				.add(new NavItem(
						getString(R.string.Messages),
						R.drawable.ic_message,
						"https://portal.markethub.example/message?device=android"));
		listParent
				.add(new NavItem(
						getString(R.string.Payout),
						R.drawable.ic_payout,
						"https://portal.markethub.example/payout?device=android"));
		listParent
				.add(new NavItem(getString(R.string.Review),
						R.drawable.ic_review,
						"https://portal.markethub.example/reviews?device=android"));
		listParent.add(new NavItem(getString(R.string.Setting),
				R.drawable.ic_setting, ""));

		listParent.add(new NavItem(getString(R.string.Notification),
				R.drawable.ic_noti, "notification"));
		listParent.add(new NavItem(
				getString(R.string.SellerSupport),
				R.drawable.ic_support,
				"https://portal.markethub.example/support?device=android"));
		listParent.add(new NavItem(getString(R.string.Feedback),
				R.drawable.ic_mail,
				"mailto:feedback@markethub.example"));
		listParent
				.add(new NavItem(
						getString(R.string.PrivacyPolicy),
						R.drawable.ic_privacy,
						"https://portal.markethub.example/rules-and-policies?device=android"));
		// The logout URL carries the device's ANDROID_ID and the stored merchant id.
		listParent
				.add(new NavItem(
						getString(R.string.Logout),
						R.drawable.ic_logout,
						"https://portal.markethub.example/logout?device=android&force=logout&deviceId="
								+ Settings.Secure.getString(this.getContentResolver(),
										Settings.Secure.ANDROID_ID) + "&mid="
								+ appPreference.getMerchantId()));

		// Each group title is a key here, and groups without children get an empty list rather
		// than no entry.
		listDataChild.put(getString(R.string.Dashboard),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.Return),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.Messages),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.Payout),
				new ArrayList<SubMenuVo>());

		listDataChild.put(getString(R.string.Review),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.SellerSupport),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.Feedback),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.PrivacyPolicy),
				new ArrayList<SubMenuVo>());
		listDataChild.put(getString(R.string.Logout),
				new ArrayList<SubMenuVo>());
		// Adding child list to parent list
		listDataChild.put(getString(R.string.Order), order_sub_menu);
		listDataChild.put(getString(R.string.Product), product_sub_menu);

		// Adding child list to parent list
		listDataChild.put(getString(R.string.Setting), setting_sub_menu);
		listDataChild.put(getString(R.string.Notification),
				new ArrayList<SubMenuVo>());
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				SCLog.debug("WebUrl===finished=====" + url);
				SCLog.debug("dialog instance========" + view.getProgress());
				hideProgress();
				// Only URLs containing "device=android" that are not in ignoreurl are reported to
				// both analytics trackers.
				if (url.contains("device=android") && !ignoreurl.contains(url)) {
					anatytics.trackPageView(url, "", "");
					OmnitureHelper.setPageName(url);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			SCLog.debug("WebUrl====start===>>>>" + url);
			try {
				// While the splash is visible, loading stays behind the splash with no dialog.
				// After that, each start shows the dialog and passes the URL to showSearchBar.
				if (splashScreen.getVisibility() == View.VISIBLE) {
					hideProgress();
				} else {
					showProgress();
					showSearchBar(url, optionsMenu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			SCLog.debug("WebUrl====error===>>>>" + failingUrl);
			SCLog.debug("" + errorCode);
			// The failed URL is kept and the bundled offline page is shown. The page's onError
			// callback reloads the kept URL.
			failedUrl = failingUrl;
			web.loadUrl("file:///android_asset/wifi.html");
			try {
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, java.lang.String host,
				java.lang.String realm) {

			handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (view != null) {
				// Redraws the page after a zoom change.
				view.invalidate();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SCLog.debug("shouldOverrideUrlLoading=======>>>>" + url);
			// The feedback mailto link opens an email draft and is never loaded in the WebView.
			if (url.contains("mailto:feedback@markethub.example")) {
				shareToGMail("feedback@markethub.example",
						"feedback on mobile storemanager");
			} else {
				// leaving the home page means back should navigate instead of closing
				if (url.equalsIgnoreCase("https://portal.markethub.example/")
						|| url.equalsIgnoreCase("https://portal.markethub.example?device=android")) {

				} else {
					// Any URL other than the two home URLs clears needToClose, so back navigates
					// instead of closing.
					needToClose = false;
				}
				Uri uri = Uri.parse(url);
				// Links that fail isPortalUrl open outside the app. Portal links are rewritten by
				// makeAndroidUrl before loading.
				if (!isPortalUrl(uri)) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(uri);
					startActivity(viewIntent);

				} else {
					SCLog.debug("WebUrl=== loading=====>>> "
							+ Utilities.makeAndroidUrl(url));
					view.loadUrl(Utilities.makeAndroidUrl(url));

				}
			}

			// Returning true in every case means the WebView never loads a URL itself; every load
			// goes through the calls above.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Chat resources are released when the activity is destroyed.
		ChatConfigUtil.getInstance(this).removeChat();
	}

	public void getLoginToken(final String status, final String hbid,
			final String pushToken) {
		
		TokenUtil.getInstance(this).getNewLoginToken(
				new ServerResponse() {

					@Override
					public void onResponse(Object response) {
						// Uses the same routing order as checktokenStatus, after a new token has
						// arrived. On error only the dialog is hidden and the request is dropped.
						if (hbid != null && hbid.length() > 0) {
							updateMerchants(hbid);
						} else if (pushToken != null) {
							sendPushToken(pushToken);
						} else {
							setChatStatus(status);
						}

					}

					@Override
					public void onError(VolleyError error) {
						hideProgress();
					}
				});
	}

	private void setChatStatus(String status) {
		ChatConfigUtil.getInstance(this).changeChatStatus(this, status,
				new ServerResponse() {

					@Override
					public void onResponse(Object response) {
						// The reply is parsed as ServerData. final_chat_status is stored under
						// "chatstatus" when present, otherwise current_chat_status.
						String status = (String) response;
						hideProgress();

						if (status != null) {
							ServerData serverdata = GsonContextLoader
									.getGsonContext().fromJson(status,
											ServerData.class);
							if (serverdata != null) {
								if (serverdata.getData()
										.getFinal_chat_status() != null) {
									sharePreference
											.edit()
											.putString(
													"chatstatus",
													serverdata
															.getData()
															.getFinal_chat_status())
											.commit();
								} else {
									sharePreference
											.edit()
											.putString(
													"chatstatus",
													serverdata
															.getData()
															.getCurrent_chat_status())
											.commit();
								}
								showToastMessage(SellerHomeScreen.this, ""
										+ serverdata.getData().getMsg());
							}
							// The drawer is rebuilt even if parsing returned null, so the chat
							// toggle reflects whatever status is now stored.
							prepareData();
							customAdapter = new NavExpandListAdapter(
									SellerHomeScreen.this, listParent,
									listDataChild);
							mDrawerList.setAdapter(customAdapter);

						}
					}

					@Override
					public void onError(VolleyError error) {
						hideProgress();
					}
				});
	}

	private void createMerchants(String vendorKey, String fName,
			String lName, String companyName, String mId) {
		showProgress();
		MerchantUtil.registerMerchant(this, vendorKey, fName, lName,
				companyName, mId, new ServerResponse() {

					@Override
					public void onResponse(Object response) {
						// A non-null reply is the new hb id. It is stored under "hbid" and passed
						// to checktokenStatus, which sends it on to updateMerchants.
						String hbid = (String) response;
						hideProgress();
						if (hbid != null) {
							sharePreference.edit().putString("hbid", hbid)
									.commit();
							checktokenStatus(null, hbid, null);
						}

					}

					@Override
					public void onError(VolleyError error) {
						hideProgress();
					}
				});
	}

	public void updateMerchants(String hbid) {
		MerchantUtil.updateMerchant(this, sharePreference, hbid,
				new ServerResponse() {

					@Override
					public void onResponse(Object response) {
						hideProgress();
						try {
							String result = (String) response;
							if (result != null) {
								ServerData serverData = GsonContextLoader
										.getGsonContext().fromJson(result,
												ServerData.class);
								// The merchant is registered with chat only on code "200" and only
								// when both the vendor key and the stored chat id exist.
								if ("200".equals(serverData.getCode())) {

									if (appPreference.getVendorKey() != null
											&& appPreference.getSoldeLorId() != null) {
										ChatConfigUtil.getInstance(
												SellerHomeScreen.this)
												.registerWithChat(
														appPreference
																.getVendorKey(),
														appPreference
																.getSoldeLorId(),
														appPreference
																.getFirstName(),
														appPreference
																.getLastName(),
														userlogo,
														appPreference
																.getEmailID());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						hideProgress();
					}
				});
	}

	private void sendPushToken(String pushtoken) {
		PushUtil.sendPushTokenAfterLogin(this, sharePreference, pushtoken);
	}

	@Override
	public void enableChat(String message) {
		// Called by the enable-chat screen so the drawer's chat toggle reflects the new status.
		prepareData();
		customAdapter = new NavExpandListAdapter(SellerHomeScreen.this,
				listParent, listDataChild);
		mDrawerList.setAdapter(customAdapter);
	}

	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		// Recording the path here lets postImage find the camera output after the picker returns.
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory
					.getAlbumStorageDir("MarketHub Seller");

			if (storageDir != null) {
				// mkdirs returns false when the folder already exists, so null is returned only
				// when the folder is missing and could not be created.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						SCLog.error("failed to create directory");
						storageDir = null;
					}
				}
			}

		} else {
			SCLog.error("External storage is not mounted READ/WRITE.");
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		// A null result makes File.createTempFile use the system's default temp directory.
		return storageDir;
	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name is "IMG_", then the time as yyyyMMdd_HHmmss, then "_"; createTempFile adds
		// random characters and ".jpg".
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean cameraAccepted = false;
        switch (requestCode) {
            case 200:
                // Only the first result is checked. The add-product path opens the camera only
                // when it is granted, and a denial does nothing. The GST path opens showOptions
                // whether or not permission was granted.
                cameraAccepted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted && showAddProduct) {
                    openCamera();
                } else if (!showAddProduct) {
                    showOptions();
                }

                break;
            default:
                break;
        }
    }

    private void openPDFChooser() {
		String[] mimeTypes = {"application/pdf"};

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// With the single PDF type, both setType and EXTRA_MIME_TYPES are set to
			// "application/pdf".
			intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
			if (mimeTypes.length > 0) {
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
			}
		} else {
			String mimeTypesStr = "";
			for (String mimeType : mimeTypes) {
				mimeTypesStr += mimeType + "|";
			}
			// Before KitKat the types are joined with "|" and the trailing bar is dropped; for
			// example "application/pdf|" becomes "application/pdf".
			intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
		}
		startActivityForResult(intent, CHOOSE_PDF);

	}

	/**
	 * Opens a chooser offering the gallery or the camera for a photo
	 */
	private void openCamera() {
		// Picks the album folder helper by API level; it must be set before setUpPhotoFile calls
		// getAlbumDir.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAlbumStorageDirFactory = new SellerAlbumDir();
		} else {
			mAlbumStorageDirFactory = new SellerAlbumDirForLowerversion();
		}
		// If no camera app can take a photo, the method does nothing and no picker appears.
		if (!Utilities.isIntentAvailable(this,
				MediaStore.ACTION_IMAGE_CAPTURE)) {
		} else {

			try {
				// Gallery Intent
				Intent pickPhoto = new Intent();
				pickPhoto.setType("image/*");
				pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

				// Camera Intent
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = setUpPhotoFile();
				mCurrentPhotoPath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				// The gallery is the chooser's main intent, and the camera is added as an extra
				// option that writes to photoFile.
				Intent chooser = Intent.createChooser(pickPhoto, "");
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Intent[] { takePictureIntent });
				startActivityForResult(chooser,
						CHOOSE_IMAGE_FROM_CAMERA_AND_GALLERY);
			} catch (Exception e) {
				SCLog.error("" + e);
                // A failed setup clears the path so no stale file is read later.
                mCurrentPhotoPath = null;
			}
		}
	}

    private void showOptions() {
        AlertDialog.Builder builderPhoto = new AlertDialog.Builder(this);
        builderPhoto.setItems(R.array.choosegstoptions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 takes a photo and marks it for camForAndroidGSTCERT; item 1 opens
                        // the PDF chooser. The order follows the choosegstoptions array.
                        if (which == 0) {
                            showGstproduct = true;
                            openCamera();
                        } else if (which == 1) {
                            openPDFChooser();
                        }

                    }
                });

        builderPhoto.setInverseBackgroundForced(true);
        builderPhoto.create();
        builderPhoto.show();
    }

	public void showProgress() {
		try {
			if (customProgressDialog == null) {
				customProgressDialog = new CustomProgressDialog(this);
			}
			if (customProgressDialog != null) {
				// A dialog already showing is reused. Otherwise it is replaced by a new one from
				// CustomProgressDialog.show, so repeated calls never stack dialogs.
				if (!customProgressDialog.isShowing()) {
					customProgressDialog = CustomProgressDialog.show(this, "",
							"");
					customProgressDialog.setCancelable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgress() {
		try {
			if (customProgressDialog != null) {
				// Dismisses only a dialog that is showing; any exception is caught and printed.
				if (customProgressDialog.isShowing()) {
					customProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
