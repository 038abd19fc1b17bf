/*
 * Shows and drives one chat conversation. onCreateView reads the arguments and derives the
 * conversation id cId, then asks SoldeLorSDK for the Representative stored under that id and fills
 * the toolbar, compose bar and message list from it and from the stored messages. The send button
 * and onActivityResult push text, a pending product context message and picked media out through
 * SoldeLorSDK. didReceivedNotification takes CallBackCenter callbacks and updates the adapter,
 * toolbar or compose bar through runOnUiThread. MessageAdapter picks a row layout by message type
 * and sender, and ChatListRowHolderEx binds one ConversationItem to that row; observers added in
 * onCreateView are removed in onDetach.
 */
package com.soldelor.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Representative;
import com.soldelor.sdk.pojo.SdkUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Chat screen for one conversation, keyed by cId. It loads the stored messages and sends text,
 * product context ("2-6") and media through SoldeLorSDK. CallBackCenter notifications 50004 to 50011
 * keep the list and compose bar current.
 */
public class ChatListFragment extends Fragment implements CallBackCenter.CallBackCenterDelegate {

	String bizPic, userName;
	String productId, product_info;
	/**
	 * Set in onCreateView when a Product was passed in and it differs from the representative's
	 * productId, or that id is null. The first send, or a status "1" reply to the representative
	 * lookup, sends the "2-6" product message and then clears this flag.
	 */
	boolean pdNeedToSend = false;

	/**
	 * mInfo "1" locks the compose bar. sType "1" routes messages to preAdminId and titles the
	 * toolbar with bName; any other sType routes to endUserId and titles it with userName.
	 */
	String mInfo, bName, bId, cId, fileId, preAdminId, adminId, sType,
			messageToPost;
	String receiverId, endUserId, bizOwnerId, endUserName;
	EditText messsageEditText;
	ActionBar mActionBar;
	ImageButton sendButton;
	ListView chatList;
	Toolbar toolbar;
	Bundle bundle;
	private ImageLoader loader;
	private DisplayImageOptions options;
	ProgressDialog dailog;
	Activity activity;
	private List<ConversationItem> conversationStreams;
	MessageAdapter mListAdapter;
	int currentPosition;

	ChatDbConnector dbConnector;
	SQLiteDatabase db = null;
	int pos = 0;
	View convertView;

	/**
	 * The stored activity is used by the dialogs, system services, intents and runOnUiThread calls
	 * below, even where getActivity() is used elsewhere.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		convertView = inflater.inflate(R.layout.chat_conversation, container,
				false);
		setHasOptionsMenu(true);
		toolbar = (Toolbar) convertView.findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		sendButton = (ImageButton) convertView.findViewById(R.id.sendButton);
		// Starts disabled; the TextWatcher and the mInfo branch further down decide when it
		// becomes usable.
		sendButton.setEnabled(false);
		chat_compose_panel = (RelativeLayout) convertView
				.findViewById(R.id.chat_compose_panel);
		messsageEditText = (EditText) convertView
				.findViewById(R.id.messageInput);
		inputBar = (LinearLayout) convertView.findViewById(R.id.inputBar);
		dbConnector = new ChatDbConnector(activity);
		// Loading, empty-URI and failed images all fall back to the nophotos drawable, with memory
		// and disk caching; the same options are passed again when rows load product images and
		// remote photos.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nophotos)
				.showImageForEmptyUri(R.drawable.nophotos)
				.showImageOnFail(R.drawable.nophotos).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity.getApplicationContext())
				.defaultDisplayImageOptions(options).build();

		// The loader comes from getInstance and is initialised with the configuration above; the
		// row holder uses both this field and ImageLoader.getInstance().
		loader = ImageLoader.getInstance();
		loader.init(config);

		// Each id registered here has a branch in didReceivedNotification and is removed again in
		// onDetach, so the three lists have to be kept in step.
		CallBackCenter.getInstance().addObserver(this, 50007);
		CallBackCenter.getInstance().addObserver(this, 50006);
		CallBackCenter.getInstance().addObserver(this, 50004);
		CallBackCenter.getInstance().addObserver(this, 50005);
		CallBackCenter.getInstance().addObserver(this, 50010);
		CallBackCenter.getInstance().addObserver(this, 50011);

		if (getArguments() != null) {
			bId = getArguments().getString("bId");
			bName = getArguments().getString("bName");
			fileId = getArguments().getString("fileId");
			cId = getArguments().getString("cId");
			sType = getArguments().getString("sType");
			messageToPost = getArguments().getString("message");
			product_info = getArguments().getString("product_info");
			// product_info is the JSON of a Product. When the argument is absent, Gson returns
			// null for the null string, pd stays null and no product context is ever queued.
			pd = GsonContextLoader.getGsonContext().fromJson(product_info,
					Product.class);
			Log.d(getClass().getName(), "product information=== " + product_info);
		}

		// Without a cId argument, the id is built as bId, "_" and a user id: endUserId when the
		// signed-in user equals bizOwnerId, otherwise the signed-in user's own id. For example,
		// bId "b7" and user "u3" give "b7_u3".
		if (cId == null) {
			if (SoldeLorSDK.getUserId().equals(bizOwnerId)) {
				cId = bId + "_" + endUserId;

			} else {
				cId = bId + "_" + SoldeLorSDK.getUserId();
			}
		}
		dbConnector.setCounter(cId);

		// The Representative stored for cId supplies the name, sType, admin id, end-user id,
		// product id and mInfo. The sType read here replaces the argument value, and a null sType
		// becomes "1" a few lines below.
		Representative rep = SoldeLorSDK.getInstance(getActivity()).getAdminId(
				cId);
		userName = rep.getfName();
		sType = rep.getsType();
		preAdminId = rep.getUserId();
		endUserId = rep.getEndUserId();
		productId = rep.getProductId();
		mInfo = rep.getMinfo();
		if ("1".equals(mInfo)) {
			disableMessageBar();
		} else {
			enableMessageBar();
		}

		if (sType == null) {
			sType = "1";
		}

		// check for product info
		if (pd != null) {
			if (productId != null) {
				if (pd.getProduct_id().equals(productId)) {
					pdNeedToSend = false;
				} else {
					pdNeedToSend = true;
				}
			} else {
				pdNeedToSend = true;
			}
		}
		Log.d(getClass().getName(), "pdNeedToSend=========  " + pdNeedToSend);

		// In an sType "1" conversation the business name is the title and the representative the
		// subtitle; otherwise only the representative name is shown.
		if ("1".equals(sType)) {
			toolbar.setTitle(bName);
			toolbar.setSubtitle(userName);
		} else {
			Log.d(getClass().getName(), "Username=======" + userName);
			toolbar.setTitle(userName);
		}

		Utilities.saveDatabase();

		// Repeats the mInfo decision made just above. With mInfo "1" the hint and orange styling
		// set here replace those from disableMessageBar, and chat_compose_panel is disabled too.
		if ("1".equals(mInfo)) {
			// disable the messaging bar
			sendButton.setEnabled(false);
			messsageEditText.setEnabled(false);
			messsageEditText.setHint("Consumer left the conversation");
			chat_compose_panel.setEnabled(false);
			messsageEditText.setHintTextColor(getResources().getColor(
					R.color.orange));
			messsageEditText.setTextSize(18.0f);
		} else {
			sendButton.setEnabled(messsageEditText.getText().toString().trim().length() != 0);
			messsageEditText.setEnabled(true);
			chat_compose_panel.setEnabled(true);
		}

		// With no admin recorded for cId, a progress dialog is shown while findRepresentative
		// runs. The reply is expected as notification 50007 or 50006, and any notification
		// dismisses the dialog.
		if (preAdminId == null) {
			dailog = ProgressDialog.show(activity, "", "wait...");
			SoldeLorSDK.getInstance(getActivity()).findRepresentative(bId, "1",
					null, cId, sType);
		}

		// Messages in an sType "1" conversation go to the admin, and all others to the end user.
		if ("1".equals(sType)) {
			receiverId = preAdminId;
		} else {
			receiverId = endUserId;
		}

		chatList = (ListView) convertView.findViewById(R.id.conversationList);
		dbConnector = new ChatDbConnector(activity);

		messsageEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				messsageEditText.requestFocus();
				messsageEditText.setFocusableInTouchMode(true);

				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_FORCED);

			}
		});
		// The send button follows whether the text is non-blank after trimming; collapsing
		// repeated blank lines and spaces does not change that length check from zero to non-zero.
		messsageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String message = s.toString().trim()
						.replaceAll("\n\n+", "\n\n").replaceAll(" +", " ");
				sendButton.setEnabled(message.length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// receiverId is worked out again on each click because a 50007 callback may have filled
		// preAdminId after onCreateView ran. Only trimmed, non-empty text is sent.
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_IMPLICIT);

				final String messageToSend = messsageEditText.getText()
						.toString().trim();
				if (messageToSend != null && messageToSend.length() > 0) {
					if ("1".equals(sType)) {
						receiverId = preAdminId;
					} else {
						receiverId = endUserId;
					}

					// A pending product goes first as a "2-6" message to preAdminId, and the typed
					// text follows 2000 ms later so it lands after the product context.
					if (pdNeedToSend) {
						SoldeLorSDK.getInstance(getActivity()).sendMessage(cId,
								product_info, preAdminId, bId, sType, bName,
								userName, "2-6");
						// send the text after the product context message
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								SoldeLorSDK.getInstance(getActivity())
										.sendMessage(cId, messageToSend,
												receiverId, bId, sType, bName,
												userName, "2-1");
							}
						}, 2000);
					} else {
						SoldeLorSDK.getInstance(getActivity()).sendMessage(cId,
								messageToSend, receiverId, bId, sType, bName,
								userName, "2-1");
					}
					// The flag is cleared so the product context goes out once. Clearing the field
					// fires the TextWatcher, which disables the send button again.
					pdNeedToSend = false;
					messsageEditText.setText("");
				}

			}
		});

		// The adapter starts on an empty list, so a new conversation still has a live adapter that
		// 50004 and 50011 can append to.
		conversationStreams = new ArrayList<ConversationItem>();

		mListAdapter = new MessageAdapter(activity,
				R.layout.chat_outgoing_text_layout, conversationStreams);

		chatList.setAdapter(mListAdapter);

		if (preAdminId != null) {
		}

		// When the database holds messages for cId, a new adapter over that list replaces the
		// empty one; a null or empty result keeps the empty adapter.
		List<ConversationItem> listConversations = SoldeLorSDK
				.getInstance(getActivity()).getStreamMessagesDB(cId);
		if (listConversations != null && listConversations.size() > 0) {
			mListAdapter = new MessageAdapter(activity,
					R.layout.chat_outgoing_text_layout, listConversations);
			chatList.setAdapter(mListAdapter);

		}

		return convertView;
	}

	private String currentPicturePath;
	AlertDialog.Builder deleteAlert = null;
	Dialog customalertdialog;
	String deleted;
	CharSequence[] items;
	RelativeLayout chat_compose_panel;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.chat_options, menu);

	}

	/**
	 * Mirrors the six addObserver calls in onCreateView, one for one.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		CallBackCenter.getInstance().removeObserver(this, 50007);
		CallBackCenter.getInstance().removeObserver(this, 50006);
		CallBackCenter.getInstance().removeObserver(this, 50004);
		CallBackCenter.getInstance().removeObserver(this, 50005);
		CallBackCenter.getInstance().removeObserver(this, 50010);
		CallBackCenter.getInstance().removeObserver(this, 50011);

	}

	/**
	 * Only the attach item has an action, but every item, handled or not, is reported as consumed
	 * by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.attach_menu: {
				showOptions();
			}
		}
		return true;
	}

	/**
	 * Shows the picture options and opens the caption screen for the chosen one
	 */

	private void showOptions() {

		// Both options start AddCaptionScreen with the chosen index as the "position" extra and as
		// the request code. onActivityResult reads only the result lists and does not look at that
		// code.
		AlertDialog.Builder builderPhoto = new AlertDialog.Builder(activity);

		builderPhoto.setItems(R.array.pic_options,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(activity,
									AddCaptionScreen.class);
							intent.putExtra("position", which);
							startActivityForResult(intent, which);

						} else if (which == 1) {
							Intent intent = new Intent(activity,
									AddCaptionScreen.class);
							intent.putExtra("position", which);
							startActivityForResult(intent, which);
						}
					}
				});
		builderPhoto.setInverseBackgroundForced(true);
		builderPhoto.create();
		builderPhoto.show();
	}

	/**
	 * Disables the messaging bar and shows the given message as hint
	 */

	public void disableMessagingBar(String message) {
		// Unlike disableMessageBar, this leaves inputBar and focusability untouched, disables
		// chat_compose_panel instead, and uses the caller's hint.
		sendButton.setEnabled(false);
		messsageEditText.setEnabled(false);
		messsageEditText.setHint(message);
		chat_compose_panel.setEnabled(false);
		messsageEditText.setHintTextColor(getResources().getColor(
				R.color.orange));
		messsageEditText.setTextSize(18.0f);
	}

	/**
	 * Each branch below that touches views posts the change with runOnUiThread, so the method
	 * works from whatever thread CallBackCenter calls it on. Every notification first dismisses
	 * the progress dialog.
	 */
	@Override
	public void didReceivedNotification(int notificationId, Object... args) {

		if (dailog != null && dailog.isShowing()) {
			dailog.dismiss();
		}

		if (notificationId == 50007) {

			if (dailog != null && dailog.isShowing()) {
				dailog.dismiss();
			}

			// args[0] is the SdkUser found for the conversation and args[1] a status string.
			// preAdminId is set before the UI runnable so that later sends can address the admin.
			final SdkUser user = (SdkUser) args[0];
			preAdminId = user.getUserId();

			final String status = (String) args[1];
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// On status "1", both runnables below use the same 2000 ms delay on the same
					// looper and run in posting order, so the "2-6" product message leaves before
					// the "2-1" argument message.
					if ("1".equals(status)) {
						userName = user.getfName();
						toolbar.setSubtitle(user.getfName() + " on chat");
						if (pdNeedToSend) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									SoldeLorSDK.getInstance(getActivity())
											.sendMessage(cId, product_info,
													preAdminId, bId, sType,
													bName, userName, "2-6");
								}
							}, 2000);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									SoldeLorSDK.getInstance(getActivity())
											.sendMessage(cId, messageToPost,
													preAdminId, bId, sType,
													bName, userName, "2-1");
								}
							}, 2000);
							pdNeedToSend = false;

						}
					} else if ("0".equals(status)) {
						Toast.makeText(activity,
								"This business is de-activated",
								Toast.LENGTH_LONG).show();

					} else if ("2".equals(status)) {
						Toast.makeText(activity, "This business is deleted",
								Toast.LENGTH_LONG).show();
					} else if ("3".equals(status)) {
						Toast.makeText(activity,
								"Sorry we are close today.",
								Toast.LENGTH_LONG).show();

					}
				}
			});

		}

		// An error reply is answered with the retry popup from showErrorPopUp.
		if (notificationId == 50006) {
			if (dailog != null && dailog.isShowing()) {
				dailog.dismiss();
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dailog != null && dailog.isShowing()) {
						dailog.dismiss();
					}
					showErrorPopUp();
				}

			});

		}

		// args[0] is a ConversationItem, and items for another cId are ignored. The item's mInfo
		// sets the bar: "1" locks it and any other value unlocks it.
		if (notificationId == 50004) {
			final ConversationItem item = (ConversationItem) args[0];

			Log.d(getClass().getName(),
					"message=============" + item.getMessage());

			if (cId.equals(item.getcId())) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mListAdapter.add(item);
						mListAdapter.notifyDataSetChanged();

						if ("1".equals(item.getMinfo())) {
							disableMessageBar();
						} else {
							enableMessageBar();
						}

					}
				});
			}

		}

		// Reloads the whole conversation for cId from the database and replaces the adapter; a
		// null or empty result leaves the current adapter in place.
		if (notificationId == 50005) {
			final ConversationItem streamItem = (ConversationItem) args[0];
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					List<ConversationItem> conversationList = SoldeLorSDK
							.getInstance(getActivity())
							.getStreamMessagesDB(cId);
					if (conversationList == null || conversationList.size() == 0) {
						return;
					}
					mListAdapter = new MessageAdapter(activity,
							R.layout.chat_outgoing_text_layout,
							conversationList);
					chatList.setAdapter(mListAdapter);
				}
			});
		}

		// Status change notification
		if (notificationId == 50010) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ConversationItem item = (ConversationItem) args[0];
					String msgId = item.getMsgId();
					int status = item.getStatus();
					int lastVisPos = chatList.getLastVisiblePosition();
					View lastVisView = chatList.getChildAt(chatList
							.getChildCount() - 1);
					int top = (lastVisView != null ? lastVisView.getTop() : 0)
							- chatList.getPaddingTop();
					mListAdapter.updateDelivery(msgId, status);
					chatList.setSelectionFromTop(lastVisPos, top);

				}
			});

		}

		// Appends like 50004 does, but leaves the compose bar state as it is.
		if (notificationId == 50011) {

			final ConversationItem incomingItem = (ConversationItem) args[0];
			if (cId.equals(incomingItem.getcId())) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListAdapter.add(incomingItem);
						mListAdapter.notifyDataSetChanged();

					}
				});
			}

		}
	}

	/**
	 * ArrayAdapter keeps the List it is given, so add() and updateDelivery work on the same items.
	 * Selection is kept by row position in mSelectedItemsIds, with the matching message ids in
	 * msgids.
	 */
	public class MessageAdapter extends ArrayAdapter<ConversationItem> {
		Context context;
		private List<ConversationItem> list;
		private SparseBooleanArray mSelectedItemsIds;
		String msg, emaiid_user;
		ArrayList<String> msgids;

		public MessageAdapter(Context context, int resourceId,
							  List<ConversationItem> list) {
			super(context, resourceId, list);
			this.context = context;
			mSelectedItemsIds = new SparseBooleanArray();
			msgids = new ArrayList<String>();
			this.list = list;

		}

		/**
		 * Linear search by msgId, so msgId must not be null. Every matching item gets the new
		 * status and a redraw, so duplicate ids are all updated.
		 */
		public void updateDelivery(String msgId, int status) {
			for (int i = 0; i < list.size(); i++) {
				ConversationItem message = list.get(i);
				if (msgId.equals(message.getMsgId())) {
					message.setStatus(status);
					pos = currentPosition;
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * A fresh row is inflated for types "2-1", "2-1-b", "2-6" and "2-2", picking the outgoing
		 * layout when the sender matches the signed-in user id (ignoring case) and the incoming
		 * layout otherwise. For any other type, the recycled view is returned as it came in.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ConversationItem rowItem = list.get(position);
			String msgType = rowItem.getMsgType();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (msgType.equals("2-1") || msgType.equals("2-1-b")) {

				if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId())) {
					convertView = mInflater.inflate(
							R.layout.chat_outgoing_text_layout, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.chat_incoming_text_layout, null);
				}

			} else if (msgType.equals("2-6")) {
				if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId())) {

					convertView = mInflater.inflate(
							R.layout.business_context_outgoing, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.business_context_incoming, null);
				}

			} else if (msgType.equals("2-2")) {

				if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId())) {
					convertView = mInflater.inflate(
							R.layout.chat_outgoing_photo_layout, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.chat_incoming_photo_layout, null);
				}
			}

			// Selected rows get the highlight colour and all others are transparent.
			if (convertView != null) {
				// highlight selected rows
				convertView
						.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
								: Color.TRANSPARENT);

				// A freshly inflated row has no tag, so it always gets a new holder and is bound.
				// A recycled row of another type keeps its old tag and is not bound again.
				ChatListRowHolderEx holder = (ChatListRowHolderEx) convertView
						.getTag();
				if (holder == null) {
					ChatListRowHolderEx newHolder = new ChatListRowHolderEx(
							convertView, rowItem.getMsgType(), rowItem);
					convertView.setTag(newHolder);
					newHolder.update(convertView);
				}
			}

			return convertView;
		}

		/**
		 * Only selected positions are stored, because selectView deletes a position when it is
		 * deselected.
		 */
		public int getSelectedCount() {
			return mSelectedItemsIds.size();
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		/**
		 * Clears both the selected positions and the collected message ids.
		 */
		public void setSelectedIds() {
			mSelectedItemsIds.clear();
			msgids.clear();
			notifyDataSetChanged();
		}

		public void toggleSelection(int position) {
			selectView(position, !mSelectedItemsIds.get(position));
		}

		/**
		 * Unlike setSelectedIds, this resets only the positions; msgids keeps its entries.
		 */
		public void removeSelection() {
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		public ArrayList<String> getMessageIds() {
			return msgids;

		}

		/**
		 * The position and its message id are recorded or dropped together, with the id read from
		 * conversationStreams at that position.
		 */
		public void selectView(int position, boolean value) {
			if (value) {
				mSelectedItemsIds.put(position, value);
				msgids.add(conversationStreams.get(position).getMsgId());

			} else {
				mSelectedItemsIds.delete(position);
				msgids.remove(conversationStreams.get(position).getMsgId());
			}
			notifyDataSetChanged();

		}

	}

	/**
	 * Looks up every view any row type might have. findViewById returns null for ids missing from
	 * the inflated layout, which is why update checks most views before using them.
	 */
	public class ChatListRowHolderEx {

		private ConversationItem message;
		private ImageView photoImage, sent_icon, delivered_icon, waiting_icon;

		public View contactView;
		public TextView nameTextView;
		public TextView phoneTextView;
		public TextView timeTextView;
		public TextView messageTextView;
		public ImageView checkImage;
		public ImageView halfCheckImage;
		public ImageView addContactButton;
		public TextView pic_count;
		TextView duration_txt;

		ImageView productImg;
		TextView productName;
		RatingBar ratingBar;
		TextView originalPrice, disPrice;
		ImageView addTocart;
		LinearLayout ratingLinear, originalLinear, discountedLinear;

		public ChatListRowHolderEx(View view, String msgType,
								   ConversationItem message) {
			this.message = message;

			timeTextView = (TextView) view.findViewById(R.id.chat_time_text);
			sent_icon = (ImageView) view.findViewById(R.id.sent_icon);
			waiting_icon = (ImageView) view.findViewById(R.id.waiting_icon);
			delivered_icon = (ImageView) view.findViewById(R.id.delivered_icon);
			messageTextView = (TextView) view.findViewById(R.id.message_text);
			productImg = (ImageView) view.findViewById(R.id.productImg);
			productName = (TextView) view.findViewById(R.id.productName);
			ratingBar = (RatingBar) view.findViewById(R.id.stars);
			originalPrice = (TextView) view.findViewById(R.id.originalPrice);
			disPrice = (TextView) view.findViewById(R.id.disPrice);
			addTocart = (ImageView) view.findViewById(R.id.addTocart);

			ratingLinear = (LinearLayout) view.findViewById(R.id.ratingLinear);
			originalLinear = (LinearLayout) view
					.findViewById(R.id.originalLinear);
			discountedLinear = (LinearLayout) view
					.findViewById(R.id.discountedLinear);
			photoImage = (ImageView) view
					.findViewById(R.id.chat_photo_image);
			pic_count = (TextView) view
					.findViewById(R.id.pic_count);

		}

		/**
		 * Binds the row according to the message type, then sets the add-to-cart action, the time
		 * and the delivery icons shared by all layouts.
		 */
		public void update(View view) {
			String type = message.getMsgType();

			// case 1: text
			if (type != null && (type.equals("2-1") || type.equals("2-1-b"))) {

				if (messageTextView != null && message.getMessage() != null) {
					messageTextView.setText(message.getMessage());
				}

			} else if (type != null && type.equals("2-6")) {
				// productImg exists only in the product context layouts. The rating, price and
				// discounted price rows are hidden when their value is null.
				if (productImg != null) {
					Product pd = message.getPd();
					if (pd != null) {
						productName.setText(pd.getProduct_name());
						ImageLoader.getInstance().displayImage(
								pd.getProduct_image(), productImg, options);

						// The add-to-cart button is hidden when sType is "0" and shown for every
						// other value.
						if ("0".equals(sType)) {
							addTocart.setVisibility(View.GONE);
						} else {
							addTocart.setVisibility(View.VISIBLE);
						}

						if (pd.getRating() != null) {

							// The rating arrives as a String and is parsed as a float; for
							// example, "4.5" shows four and a half stars.
							ratingBar.setRating(Float.parseFloat(pd
									.getRating()));

						} else if (ratingLinear != null) {
							ratingLinear.setVisibility(View.GONE);
						}

						if (pd.getProduct_price() != null) {

							originalPrice.setText(pd.getProduct_price());

						} else if (originalLinear != null) {
							originalLinear.setVisibility(View.GONE);
						}

						if (pd.getProduct_discounted_price() != null) {

							disPrice.setText(pd.getProduct_discounted_price());

						} else if (discountedLinear != null) {
							discountedLinear.setVisibility(View.GONE);
						}

						// The original price is struck through only next to a discounted price.
						if (pd.getProduct_discounted_price() != null)
							originalPrice.setPaintFlags(originalPrice
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);

					}
				}

			} else if (type != null && "2-2".equals(type)) {

				// The remote address is the first media item's base URL joined to its path, and it
				// is decoded before loading.
				String imageUrl = null;
				if (message.getMel() != null && message.getMel().size() > 0) {

					Media media = message.getMel().get(0);
					if (media != null) {

						Log.d(getClass().getName(),
								"media url============  " + media.getmBUrl()
										+ media.getmUrl());
						imageUrl = media.getmBUrl() + media.getmUrl();
					}

					// A set local path is preferred over the remote URL. If that file no longer
					// exists, the remote URL is loaded instead.
					if (media.getlPath() != null) {

						// check whether the local path exists
						if (new File(media.getlPath()).exists()) {
							Log.d(getClass().getName(),
									"local path==========   "
											+ media.getlPath());
							loader.displayImage("file://" + media.getlPath(),
									photoImage, new SimpleImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri,
																	 android.view.View view) {
											photoImage.setImageResource(R.drawable.nophotos);
											super.onLoadingStarted(imageUri, view);
										}
									});
						} else {
							ImageLoader.getInstance().displayImage(
									Utilities.decodeUrl(imageUrl), photoImage,
									options);
						}

					} else {
						ImageLoader.getInstance().displayImage(
								Utilities.decodeUrl(imageUrl), photoImage,
								options);
					}

					if (messageTextView != null) {
						if (message.getMel().get(0).getCaption() != null) {
							messageTextView.setText(message.getMel().get(0)
									.getCaption());

							messageTextView.setVisibility(View.VISIBLE);

						} else {
							messageTextView.setVisibility(View.GONE);
						}

					}

					if (pic_count != null) {
						// More than one media item shows a count (for example, three items give "3
						// Pictures"); a single item hides it.
						if (message.getMel().size() > 1) {
							pic_count.setVisibility(View.VISIBLE);
							pic_count
									.setText(message.getMel().size() + " Pictures");
						} else {
							pic_count.setVisibility(View.GONE);
						}
					}

					if (photoImage != null) {

						photoImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens FullViewScreen with the whole ConversationItem as the
								// "message" extra.
								Media media = message.getMel().get(0);
								Intent intent = new Intent(activity,
										FullViewScreen.class);
								intent.putExtra("message", message);
								startActivity(intent);
							}
						});

					}
				}

			}

			// Every bound row that has an add-to-cart button gets this listener, which only shows
			// a toast.
			if (addTocart != null) {
				addTocart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "Add to cart clicked",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// The message timestamp is converted from GMT to the device's default time zone for
			// display.
			if (timeTextView != null) {
				timeTextView.setText(Utilities.convertTime(
						String.valueOf(message.gettStamp()),
						TimeZone.getTimeZone("GMT"), TimeZone.getDefault()));
			}
			// Status 2 shows the delivered icon, 1 the sent icon and 0 the waiting icon; any other
			// value hides all three. Rows lacking any one of the three icons are skipped.
			int status = message.getStatus();
			if (delivered_icon != null && sent_icon != null
					&& waiting_icon != null) {
				if (status == 2) {
					delivered_icon.setVisibility(View.VISIBLE);
					sent_icon.setVisibility(View.GONE);
					waiting_icon.setVisibility(View.GONE);
				} else if (status == 1) {
					delivered_icon.setVisibility(View.GONE);
					sent_icon.setVisibility(View.VISIBLE);
					waiting_icon.setVisibility(View.GONE);
				} else if (status == 0) {
					delivered_icon.setVisibility(View.GONE);
					sent_icon.setVisibility(View.GONE);
					waiting_icon.setVisibility(View.VISIBLE);

				} else {
					delivered_icon.setVisibility(View.GONE);
					sent_icon.setVisibility(View.GONE);
					waiting_icon.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Product parsed from the product_info argument in onCreateView; it stays null when none was
	 * passed.
	 */
	Product pd;
	LinearLayout inputBar;

	/**
	 * Send stays tied to whether the field holds non-blank text, so enabling the bar never enables
	 * sending an empty field.
	 */
	private void enableMessageBar() {
		sendButton.setEnabled(messsageEditText.getText().toString().trim().length() != 0);
		messsageEditText.setFocusable(true);
		messsageEditText.setEnabled(true);
		inputBar.setEnabled(true);
		messsageEditText.setHint("type message");
		messsageEditText.setHintTextColor(Color.parseColor("#909090"));
	}

	private void disableMessageBar() {
		inputBar.setEnabled(false);
		messsageEditText.setFocusable(false);
		messsageEditText.setEnabled(false);
		sendButton.setEnabled(false);
		messsageEditText.setHintTextColor(Color.parseColor("#F53E29"));
		messsageEditText.setHint("user has left the conversation");
	}

	/**
	 * On RESULT_OK, "data" holds the picked paths and "caps" their captions, and both go to
	 * sendMedia for this conversation. Any other result code sends nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == activity.RESULT_OK) {
			ArrayList<String> arrCaps = data.getStringArrayListExtra("caps");
			ArrayList<String> arrPath = data.getStringArrayListExtra("data");
			Log.d(getClass().getName(),
					"size of arraylist for image posting=== "
							+ arrPath.size());
			SoldeLorSDK.getInstance(getActivity()).sendMedia(cId, preAdminId,
					bId, sType, bName, userName, arrPath, arrCaps);
		}
	}

	/**
	 * Yes retries the representative lookup only while preAdminId is still null, showing the
	 * progress dialog again. No finishes the host activity.
	 */
	private void showErrorPopUp() {
		// The builder is created once, and the retry popup is shown on every error notification.
		if (deleteAlert == null) {
			deleteAlert = new AlertDialog.Builder(activity);
			deleteAlert.setTitle("Alert");
			deleteAlert
					.setMessage("Do you want to retry ?");

			deleteAlert.setCancelable(false);
			deleteAlert.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (preAdminId == null) {
								dailog = ProgressDialog.show(activity, "",
										"wait...");
								SoldeLorSDK.getInstance(getActivity())
										.findRepresentative(bId, "1", null, cId,
												sType);
							}
						}
					});

			deleteAlert.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
		}
		deleteAlert.show();

	}

}
