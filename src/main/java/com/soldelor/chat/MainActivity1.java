/*
 * Runs one chat conversation screen. onCreate reads the conversation context from the launching
 * intent, settles the conversation id, and looks up the representative record that supplies the
 * admin, end user, product and session type. It then wires the compose bar and loads stored
 * history into the list. Sending goes through SoldeLorSDK, optionally preceded by a product card.
 * The screen listens for six CallBackCenter notification ids, from registration in onCreate until
 * onDestroy, and each updates the list, the title or the compose bar on the UI thread.
 * MessageAdapter picks a row layout per message, and ChatListRowHolderEx fills that row from its
 * ConversationItem.
 */
package com.soldelor.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.soldelor.android.Constants;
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
 * Registered with CallBackCenter as a delegate, so didReceivedNotification is the single entry
 * point for SDK events. The fields below are shared by onCreate, the send listener and those
 * notification handlers.
 */
public class MainActivity1 extends AppCompatActivity implements CallBackCenter.CallBackCenterDelegate {
    ActionBar mActionBar;
    LinearLayout inputBar;
    /**
     * Conversation identity. bId, bName, fileId, cId and sType come from intent extras. sType,
     * preAdminId, endUserId and userName are then overwritten from the Representative record.
     * receiverId is recomputed from sType before every send.
     */
    String bName, bId, fileId, cId, sType, adminId, receiverId, endUserId, endUserName, deleted, preAdminId, userName;
    /**
     * Progress dialog shown while a representative lookup is pending. didReceivedNotification
     * dismisses it on the first notification of any id.
     */
    ProgressDialog dailog;
    EditText messsageEditText;
    ImageButton sendButton;
    Toolbar toolbar;
    private DisplayImageOptions options;
    MessageAdapter mListAdapter;
    SQLiteDatabase db = null;
    ChatDbConnector dbConnector;
    ListView chatList;
    int pos = 0;
    /**
     * Built lazily by showErrorPopUp and reused for every later failure.
     */
    AlertDialog.Builder deleteAlert = null;
    MenuItem chatMenuItem;
    private ImageLoader loader;
    String messageToSend;
    String messageToPost;
    String product_info, productId, mInfo;
    Product pd;
    Dialog customalertdialog;
    RelativeLayout chat_compose_panel;
    /**
     * True when a product card must be sent ahead of the next text. The send button and the 50007
     * handler each clear it after they send.
     */
    boolean pdNeedToSend = false;
    String bizPic;
    String bizOwnerId;
    Bundle bundle;
    ChatListFragment chatFragment;
    boolean isenable = true;
    /**
     * The first, empty backing list given to the adapter. selectView reads message ids from it by
     * position.
     */
    private List<ConversationItem> conversationStreams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_conversation);
        // Any of these extras may be absent and then holds null. cId in particular may be null and
        // is rebuilt below.
        bId = getIntent().getStringExtra("bId");
        bName = getIntent().getStringExtra("bName");
        fileId = getIntent().getStringExtra("fileId");
        cId = getIntent().getStringExtra("cId");
        sType = getIntent().getStringExtra("sType");
        messageToSend = getIntent().getStringExtra("message");
        product_info = getIntent().getStringExtra("product_info");
        // Gson returns null for a null product_info, so pd stays null when no product accompanies
        // the chat.
        pd = GsonContextLoader.getGsonContext().fromJson(product_info, Product.class);
        Log.d(this.getClass().getName(), "business name=======>> >" + bName);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sendButton = (ImageButton) findViewById(R.id.sendButton);
        sendButton.setEnabled(false);
        chat_compose_panel = (RelativeLayout) findViewById(R.id.chat_compose_panel);
        messsageEditText = (EditText) findViewById(R.id.messageInput);
        inputBar = (LinearLayout) findViewById(R.id.inputBar);
        dbConnector = new ChatDbConnector(this);
        // Called with cId exactly as received in the intent, before the fallback below fills it
        // in.
        dbConnector.setCounter(cId);
        // Shared by row holders for product and remote photo images. A placeholder is shown while
        // loading, for an empty URI and on failure, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nophotos)
                .showImageForEmptyUri(R.drawable.nophotos).showImageOnFail(R.drawable.nophotos).cacheInMemory(true)
                .cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options).build();
        // Initialises the process-wide ImageLoader. Row holders use both this reference and
        // ImageLoader.getInstance(), which return the same singleton.
        loader = ImageLoader.getInstance();
        loader.init(config);
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
        // Each id added here is removed in onDestroy. The same six ids are the branches handled in
        // didReceivedNotification.
        CallBackCenter.getInstance().addObserver(this, 50007);
        CallBackCenter.getInstance().addObserver(this, 50006);
        CallBackCenter.getInstance().addObserver(this, 50004);
        CallBackCenter.getInstance().addObserver(this, 50005);
        CallBackCenter.getInstance().addObserver(this, 50010);
        CallBackCenter.getInstance().addObserver(this, 50011);
        // With no cId from the intent, it is built as business id, underscore, user id. For
        // example, bId "b1" and user "u9" give "b1_u9". endUserId is used instead of the current
        // user only when the current user equals bizOwnerId.
        if (cId == null) {
            if (SoldeLorSDK.getUserId().equals(bizOwnerId)) {
                cId = bId + "_" + endUserId;
            } else {
                cId = bId + "_" + SoldeLorSDK.getUserId();
            }

        }
        // The representative record for this conversation supplies the display name, session type,
        // admin id, end user id, product id and mInfo. Its sType replaces the one from the intent.
        Representative rep = SoldeLorSDK.getInstance(this).getAdminId(cId);
        userName = rep.getfName();
        sType = rep.getsType();
        Log.d(this.getClass().getName(), "userName===========>>> " + userName + " sType======= " + sType);
        preAdminId = rep.getUserId();
        endUserId = rep.getEndUserId();
        productId = rep.getProductId();
        mInfo = rep.getMinfo();
        // mInfo "1" means the other side left. The compose bar is disabled, and attachments are
        // refused in onOptionsItemSelected.
        if ("1".equals(mInfo)) {
            disableMessageBar();
        } else {
            enableMessageBar();
        }
        // A missing session type is treated as "1", the business-side case that sends to the
        // admin.
        if (sType == null) {
            sType = "1";
        }
        // The product card is sent only if it differs from the product already tied to the
        // conversation. For example, pd id "p5" with productId "p5" gives false, while "p7" or a
        // null productId gives true.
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
        Log.d(this.getClass().getName(), "pdNeedToSend=========  " + pdNeedToSend);
        // Session type "1" shows the business name with the representative as subtitle. Any other
        // type shows the representative name only.
        if ("1".equals(sType)) {
            toolbar.setTitle(bName);
            toolbar.setSubtitle(userName);
        } else {
            Log.d(this.getClass().getName(), "in  if condition!!!" + userName);
            toolbar.setTitle(userName);
        }
        // Repeats the enable or disable step, and for mInfo "1" replaces the hint set by
        // disableMessageBar with a different text and a larger size.
        if ("1".equals(mInfo)) {
            sendButton.setEnabled(false);
            messsageEditText.setEnabled(false);
            messsageEditText.setHint("Consumer left the conversation");
            chat_compose_panel.setEnabled(false);
            messsageEditText.setHintTextColor(getResources().getColor(R.color.orange));
            messsageEditText.setTextSize(18);
        } else {
            sendButton.setEnabled(messsageEditText.getText().toString().trim().length() != 0);
            messsageEditText.setEnabled(true);
            chat_compose_panel.setEnabled(true);
        }
        // Without an admin id, a lookup is started and the wait dialog blocks the screen until the
        // next notification dismisses it.
        if (preAdminId == null) {
            dailog = ProgressDialog.show(MainActivity1.this, "", "wait...");
            SoldeLorSDK.getInstance(this).findRepresentative(bId, "1", null, cId, sType);
        }
        // In session type "1" messages go to the admin, otherwise to the end user.
        if ("1".equals(sType))
            receiverId = preAdminId;
        else
            receiverId = endUserId;

        chatList = (ListView) findViewById(R.id.conversationList);
        dbConnector = new ChatDbConnector(this);
        messsageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showKeyboard(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_FORCED);
            }
        });
        messsageEditText.setOnFocusChangeListener(focusClick);
        messsageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Normalisation only feeds the emptiness check. Whitespace-only input such as "
                // \n\n\n " becomes "" and keeps the send button disabled.
                String message = charSequence.toString().trim().replaceAll("\n\n+", "\n\n")
                        .replaceAll(" +", " ");

                // Make sure there is something to send
                sendButton.setEnabled(message.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_IMPLICIT);
                // toString never returns null, so the null check always passes. The length check
                // excludes blank input.
                final String messageToSend = messsageEditText.getText().toString().trim();
                if (messageToSend != null && messageToSend.length() > 0) {
                    if ("1".equals(sType))
                        receiverId = preAdminId;
                    else
                        receiverId = endUserId;
                    // The product card goes first as type "2-6" to the admin. The text follows
                    // 2000 ms later so it is sent after the card. The delayed runnable reads
                    // receiverId when it runs, not when it is posted.
                    if (pdNeedToSend) {
                        SoldeLorSDK.getInstance(MainActivity1.this).sendMessage(cId, product_info, preAdminId, bId, sType, bName, userName,
                                "2-6");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                SoldeLorSDK.getInstance(MainActivity1.this).sendMessage(cId, messageToSend, receiverId, bId, sType, bName, userName,
                                        "2-1");
                            }
                        }, 2000);
                    } else {
                        // Plain text is sent as message type "2-1".
                        SoldeLorSDK.getInstance(MainActivity1.this).sendMessage(cId, messageToSend, receiverId, bId, sType, bName, userName,
                                "2-1");
                    }
                    // Cleared so the card is not repeated on later sends. Clearing the text also
                    // disables the send button through the text watcher.
                    pdNeedToSend = false;
                    messsageEditText.setText("");

                }
            }
        });
        // Starts with an empty adapter and replaces it only when the local store already holds
        // messages for cId.
        conversationStreams = new ArrayList<>();
        mListAdapter = new MessageAdapter(this, R.layout.chat_outgoing_text_layout,
                conversationStreams);
        chatList.setAdapter(mListAdapter);
        if (preAdminId != null) {
        }
        // Loads stored history for this conversation. A null or empty result keeps the empty
        // adapter.
        List<ConversationItem> listConversations = SoldeLorSDK.getInstance(this).getStreamMessagesDB(cId);
        if (listConversations != null && listConversations.size() > 0) {
            mListAdapter = new MessageAdapter(this, R.layout.chat_outgoing_text_layout, listConversations);
            chatList.setAdapter(mListAdapter);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters exactly the six ids registered in onCreate, so no callbacks reach the
        // destroyed screen.
        CallBackCenter.getInstance().removeObserver(this, 50007);
        CallBackCenter.getInstance().removeObserver(this, 50006);
        CallBackCenter.getInstance().removeObserver(this, 50004);
        CallBackCenter.getInstance().removeObserver(this, 50005);
        CallBackCenter.getInstance().removeObserver(this, 50010);
        CallBackCenter.getInstance().removeObserver(this, 50011);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.chat_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The attach item opens the photo chooser only while the other side has not left (mInfo
        // not "1").
        if (item.getItemId() == R.id.attach_menu) {
            Utilities.hideKeyboard(getCurrentFocus());
            if (!"1".equals(mInfo))
                showOptions();
        }
        // Up navigation closes the screen after hiding the keyboard.
        if (item.getItemId() == android.R.id.home) {
            Utilities.hideKeyboard(getCurrentFocus());
            finish();
        }
        return true;
    }

    /**
     * On API 23 and above, storage and camera permissions are requested with code 200, and
     * onRequestPermissionsResult opens the chooser if granted. Older versions open it directly.
     */
    private void showOptions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            requestPermissions(perms, permsRequestCode);
        } else {
            openCamera();
        }
    }

    CharSequence items[];

    /**
     * Same effect as the disabled state in onCreate, but with a hint supplied by the caller.
     */
    public void disableMessagingBar(String message) {
        sendButton.setEnabled(false);
        messsageEditText.setEnabled(false);
        messsageEditText.setHint(message);
        chat_compose_panel.setEnabled(false);
        messsageEditText.setHintTextColor(getResources().getColor(R.color.orange));
        messsageEditText.setTextSize(18);
    }

    /**
     * UI changes are posted through runOnUiThread. Any pending wait dialog is dismissed first,
     * whichever id arrives.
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
            // Carries the found representative in args[0] and a status string in args[1]. The
            // admin id is taken even when the status is not "1".
            final SdkUser user = (SdkUser) args[0];
            preAdminId = user.getUserId();
            final String status = (String) args[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Status "1" updates the subtitle and, if a product card is pending, sends it
                    // and the intent's initial message. Statuses "0", "2" and "3" only show a
                    // toast, and any other status does nothing.
                    if ("1".equals(status)) {
                        userName = user.getfName();
                        toolbar.setSubtitle(user.getfName() + " on chat");
                        // Both sends use the same 2000 ms delay and are posted card first. The
                        // text sent is the messageToSend field taken from the intent extra
                        // "message", not the compose box.
                        if (pdNeedToSend) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SoldeLorSDK.getInstance(MainActivity1.this).sendMessage(cId, product_info, preAdminId, bId,
                                            sType, bName, userName, "2-6");
                                }
                            }, 2000);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SoldeLorSDK.getInstance(MainActivity1.this).sendMessage(cId, messageToSend, preAdminId,
                                            bId, sType, bName, userName, "2-1");
                                }
                            }, 2000);
                            pdNeedToSend = false;
                        }

                    } else if ("0".equals(status)) {
                        Toast.makeText(MainActivity1.this, "This business is de-activated", Toast.LENGTH_LONG).show();
                    } else if ("2".equals(status)) {
                        Toast.makeText(MainActivity1.this, "This business is deleted", Toast.LENGTH_LONG).show();
                    } else if ("3".equals(status)) {
                        Toast.makeText(MainActivity1.this, "Sorry we are close today.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (notificationId == 50006) {
            if (dailog != null && dailog.isShowing()) {
                dailog.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dailog != null && dailog.isShowing()) {
                        dailog.dismiss();
                    }
                    showErrorPopUp();

                }
            });
        } else if (notificationId == 50004) {
            // Appends a single incoming item, but only for this conversation. Each item's mInfo
            // also switches the compose bar on or off.
            final ConversationItem item = (ConversationItem) args[0];
            if (cId.equals(item.getcId())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mListAdapter.add(item);
                        mListAdapter.notifyDataSetChanged();
                        if ("1".equals(item.getMinfo()))
                            disableMessageBar();
                        else
                            enableMessageBar();
                    }
                });
            }
        } else if (notificationId == 50005) {
            // Rebuilds the whole list from the local store for cId with a new adapter. An empty or
            // missing result keeps the current list.
            final ConversationItem item = (ConversationItem) args[0];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<ConversationItem> conversationList = SoldeLorSDK.getInstance(MainActivity1.this).getStreamMessagesDB(cId);
                    if (conversationList != null && conversationList.size() > 0) {
                        mListAdapter = new MessageAdapter(MainActivity1.this, R.layout.chat_outgoing_text_layout, conversationList);
                        chatList.setAdapter(mListAdapter);
                    }
                }
            });
        } else if (notificationId == 50010) {
            // Updates a delivery status without moving the scroll position. It records the last
            // visible row and its top offset minus the list padding, then restores them after the
            // update. For example, row 12 at top 340 with padding 8 gives setSelectionFromTop(12,
            // 332).
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConversationItem item = (ConversationItem) args[0];
                    String msgId = item.getMsgId();
                    int status = item.getStatus();
                    final int lastVisPos = chatList.getLastVisiblePosition();
                    View lastVisView = chatList.getChildAt(chatList.getChildCount() - 1);
                    final int top = (lastVisView == null) ? 0 : lastVisView.getTop();
                    int adjustedTop = top - chatList.getPaddingTop();
                    mListAdapter.updateDelivery(msgId, status);
                    chatList.setSelectionFromTop(lastVisPos, adjustedTop);
                }
            });
        } else if (notificationId == 50011) {
            // Appends an item for this conversation like 50004, but leaves the compose bar as it
            // is.
            final ConversationItem item = (ConversationItem) args[0];
            if (cId.equals(item.getcId())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListAdapter.add(item);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * Send stays disabled unless the box already holds non-blank text, matching the text watcher's
     * rule.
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
     * Receives results from the caption screen for either chooser option, since requestCode is not
     * checked. The "data" list holds paths and "caps" holds captions. A cancelled result sends
     * nothing, and any exception, such as a null intent, is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                ArrayList<String> arrCaps = data.getStringArrayListExtra("caps");
                ArrayList<String> arrPath = data.getStringArrayListExtra("data");
                if (Constants.DEBUG_VERSION) {
                    Log.d(getClass().getName(), "size of arraylist for image posting=== " + arrPath.size());
                }
                SoldeLorSDK.getInstance(this).sendMedia(cId, preAdminId, bId, sType, bName, userName, arrPath, arrCaps);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The builder is created once and then kept, and shown again on every failure. "Yes" repeats
     * the lookup only if no admin is known yet. "No" closes the screen.
     */
    private void showErrorPopUp() {
        if (deleteAlert == null) {
            deleteAlert = new AlertDialog.Builder(this);
            deleteAlert.setTitle("Alert");
            deleteAlert.setMessage("Do you want to retry ?");
            deleteAlert.setCancelable(false);
            deleteAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (preAdminId == null) {
                        dailog = ProgressDialog.show(MainActivity1.this, "", "wait...");
                        SoldeLorSDK.getInstance(MainActivity1.this).findRepresentative(bId, "1", null, cId, sType);
                    }
                }
            });
            deleteAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        deleteAlert.show();

    }

    /**
     * Forces the soft keyboard whenever the message box gains focus, as its click listener does.
     */
    private View.OnFocusChangeListener focusClick = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(messsageEditText, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    private String currentPicturePath;
    /**
     * Must match the case value checked in onRequestPermissionsResult.
     */
    int permsRequestCode = 200;


    /**
     * Offers the choices from R.array.pic_options. Index 0 or 1 opens AddCaptionScreen with that
     * index as both the "position" extra and the request code. Any other index does nothing.
     */
    private void openCamera() {

        AlertDialog.Builder builderPhoto = new AlertDialog.Builder(this);
        builderPhoto.setItems(R.array.pic_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    Intent intent = new Intent(MainActivity1.this, AddCaptionScreen.class);
                    intent.putExtra("position", which);
                    startActivityForResult(intent, which);

                } else if (which == 1) {

                    Intent intent = new Intent(MainActivity1.this, AddCaptionScreen.class);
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
     * Holds its own reference to the list it was built with, which updateDelivery and getView use.
     * Selection is tracked twice: positions in a SparseBooleanArray and message ids in msgids.
     */
    public class MessageAdapter extends ArrayAdapter<ConversationItem> {
        Context context;
        private SparseBooleanArray mSelectedItemsIds;
        ArrayList<String> msgids;
        String msg, emaiid_user;

        private List<ConversationItem> list;

        public MessageAdapter(Context context, int resourceId,
                              List<ConversationItem> list) {
            super(context, resourceId, list);
            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();
            msgids = new ArrayList<>();
            this.list = list;
        }

        /**
         * Scans the whole list and sets the status on every item whose id matches, refreshing once
         * per match. An unknown id changes nothing.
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

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // For the known types, convertView is replaced by a freshly inflated layout. The new
            // view has no tag, so a holder is built and filled on every call. Rows whose sender id
            // equals the current user, ignoring case, use the outgoing layouts.
            ConversationItem rowItem = list.get(position);
            String msgType = rowItem.getMsgType();
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (msgType.equals("2-1") || msgType.equals("2-1-b")) {
                if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId()))
                    convertView = mInflater.inflate(R.layout.chat_outgoing_text_layout, null);
                else
                    convertView = mInflater.inflate(R.layout.chat_incoming_text_layout, null);
            } else if (msgType.equals("2-6")) {
                if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId()))
                    convertView = mInflater.inflate(R.layout.business_context_outgoing, null);
                else
                    convertView = mInflater.inflate(R.layout.business_context_incoming, null);

            } else if (msgType.equals("2-2")) {
                if (SoldeLorSDK.getUserId().equalsIgnoreCase(rowItem.getSrcId()))
                    convertView = mInflater.inflate(R.layout.chat_outgoing_photo_layout, null);
                else
                    convertView = mInflater.inflate(R.layout.chat_incoming_photo_layout, null);

            }
            // For any other message type, the passed-in view, if there is one, is returned
            // untouched.
            if (convertView != null) {
                // Selected positions are tinted, and all others are transparent.
                convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                        : Color.TRANSPARENT);
                ChatListRowHolderEx holder = (ChatListRowHolderEx) convertView.getTag();
                if (holder == null) {
                    ChatListRowHolderEx newHolder = new ChatListRowHolderEx(convertView, rowItem.getMsgType(), rowItem);
                    convertView.setTag(newHolder);
                    newHolder.update(convertView);
                }
            }
            return convertView;
        }

        /**
         * Counts positions stored in the sparse array. selectView deletes deselected positions, so
         * only selected ones count.
         */
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        /**
         * Clears both position selection and the id list, unlike removeSelection.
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
         * Resets only the position selection and leaves msgids as it is.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        public ArrayList<String> getMessageIds() {
            return msgids;
        }

        /**
         * Selecting the same position twice adds its id twice, and deselecting removes one
         * occurrence. Ids are read from conversationStreams by position.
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

    int currentPosition;

    /**
     * Caches the views of one inflated row. Each lookup returns null when the current layout lacks
     * that id, so update checks the views it may not find.
     */
    public class ChatListRowHolderEx {
        private ImageView waiting_icon;
        private ImageView sent_icon;
        private ImageView delivered_icon;
        public View contactView;
        public TextView nameTextView;
        public TextView phoneTextView;
        public TextView timeTextView;
        public TextView messageTextView;
        public TextView pic_count;
        public ImageView checkImage;
        public ImageView halfCheckImage;
        public ImageView addContactButton;
        private ImageView photoImage;
        private ConversationItem message;
        ImageView productImg;
        TextView productName;
        RatingBar ratingBar;
        TextView originalPrice;
        TextView disPrice;
        ImageView addTocart;
        LinearLayout ratingLinear;
        LinearLayout originalLinear;
        LinearLayout discountedLinear;
        TextView duration_txt;

        /**
         * Keeps the message so update can fill the row from it later. The msgType argument is not
         * read here.
         */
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
            originalLinear = (LinearLayout) view.findViewById(R.id.originalLinear);
            discountedLinear = (LinearLayout) view.findViewById(R.id.discountedLinear);
            photoImage = (ImageView) view.findViewById(R.id.chat_photo_image);
            pic_count = (TextView) view.findViewById(R.id.pic_count);
        }


        /**
         * Fills the row by message type. "2-1" and "2-1-b" show text, "2-6" shows a product card,
         * and "2-2" shows the first photo with its caption and a count. The time and delivery icons
         * are then set for every type.
         */
        public void update(View view) {
            String type = message.getMsgType();
            if (type != null && (type.equals("2-1") || type.equals("2-1-b"))) {
                if (messageTextView != null && message.getMessage() != null)
                    messageTextView.setText(message.getMessage());
            } else if (type != null && type.equals("2-6")) {
                if (productImg != null) {
                    Product pd = message.getPd();
                    if (pd != null) {

                        productName.setText(pd.getProduct_name());
                        ImageLoader.getInstance().displayImage(
                                pd.getProduct_image(), productImg,
                                options);
                        // Session type "0" hides the add-to-cart button, and every other type
                        // shows it.
                        if ("0".equals(sType)) {
                            addTocart.setVisibility(View.GONE);
                        } else
                            addTocart.setVisibility(View.VISIBLE);
                        if (pd.getRating() != null) {
                            // The rating string is parsed as stars, so "4.5" shows four and a
                            // half. A missing rating hides the rating row.
                            ratingBar.setRating(Float.parseFloat(pd.getRating()));
                        } else {
                            if (ratingLinear != null)
                                ratingLinear.setVisibility(View.GONE);
                        }
                        if (pd.getProduct_price() != null) {
                            originalPrice.setText(pd.getProduct_price());
                        } else {
                            if (originalLinear != null)
                                originalLinear.setVisibility(View.GONE);
                        }
                        if (pd.getProduct_discounted_price() != null) {
                            disPrice.setText(pd.getProduct_discounted_price());
                        } else {
                            if (discountedLinear != null)
                                discountedLinear.setVisibility(View.GONE);
                        }
                        // The original price is struck through only next to a discounted price.
                        if (pd.getProduct_discounted_price() != null)
                            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            } else if (type != null && "2-2".equals(type)) {
                // The remote URL is the media base URL joined directly to its path. Only the first
                // media entry is shown.
                String imageUrl = null;
                if (message.getMel() != null && message.getMel().size() > 0) {
                    Media media = message.getMel().get(0);
                    if (media != null) {
                        Log.d(getClass().getName(), "media url============  " + media.getmBUrl() + media.getmUrl());
                        imageUrl = media.getmBUrl() + media.getmUrl();
                    }
                    // A local file, when one is recorded and still exists, is shown in place of
                    // the remote copy. If the recorded file is gone, the remote copy is loaded.
                    if (media.getlPath() != null) {
                        if (new File(media.getlPath()).exists()) {
                            Log.d(getClass().getName(), "local path==========   " + media.getlPath());
                            loader.displayImage("file://" + media.getlPath(), photoImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    photoImage.setImageResource(R.drawable.nophotos);
                                    super.onLoadingStarted(imageUri, view);

                                }
                            });
                        } else
                            ImageLoader.getInstance().displayImage(
                                    Utilities.decodeUrl(imageUrl), photoImage, options);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                Utilities.decodeUrl(imageUrl), photoImage, options);
                    }
                    if (messageTextView != null) {
                        if (message.getMel().get(0).getCaption() != null) {
                            messageTextView.setText(message.getMel().get(0).getCaption());
                            messageTextView.setVisibility(View.VISIBLE);
                        } else
                            messageTextView.setVisibility(View.GONE);
                    }
                    if (pic_count != null) {
                        // More than one media item shows a count, for example 3 items shows "3
                        // Pictures". A single item hides the label.
                        if (message.getMel().size() > 1) {
                            pic_count.setVisibility(View.VISIBLE);
                            pic_count.setText(message.getMel().size() + " Pictures");
                        } else {
                            pic_count.setVisibility(View.GONE);
                        }
                    }
                    if (photoImage != null) {
                        // Opens the full-screen viewer with the whole message as the "message"
                        // extra.
                        photoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Media media = message.getMel().get(0);
                                Intent intent = new Intent(MainActivity1.this, FullViewScreen.class);
                                intent.putExtra("message", message);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
            // Set on any row whose layout has the button, and it only shows a toast.
            if (addTocart != null) {
                addTocart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MainActivity1.this, "Add to cart clicked", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Time label
            if (timeTextView != null) {
                // The stored timestamp is converted from GMT to the device's default time zone
                // before display.
                String time = Utilities.convertTime(String.valueOf(
                        message.gettStamp()), TimeZone
                        .getTimeZone("GMT"), TimeZone.getDefault());

                timeTextView.setText(time);
            }
            // Status 2 shows delivered, 1 sent and 0 waiting. Any other value hides all three
            // icons. No icon changes unless all three views exist.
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
     * The switch keys on the field permsRequestCode, which holds 200, so case 200 runs for every
     * result. Only grantResults[0] decides, and in showOptions' array that is the storage write
     * permission. A denial opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean cameraAccepted;
        switch (permsRequestCode) {

            case 200:

                cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    openCamera();
                }
                break;
        }
    }
}
