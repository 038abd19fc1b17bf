/*
 * Shows the user's recent chat conversations in a list and lets them open or delete each one. The
 * list is fetched from SoldeLorSDK in onResume and again whenever CallBackCenter delivers
 * notification 50004. Each refresh builds a new ConversationAdapter over the fetched list instead
 * of changing the old adapter. A tap, or option 0 of the long-press menu, starts MainActivity1
 * with the row's business name, business id and conversation id. Option 1 deletes the conversation
 * through the SDK and removes it from the adapter. The observers and the "newMessage" receiver are
 * registered in onCreate and removed in onDestroy, so they stay active for the activity's whole
 * life.
 */
package com.soldelor.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationVO;

import java.util.List;

public class ConversationActivity extends AppCompatActivity implements CallBackCenter.CallBackCenterDelegate{
	ListView conversationList;
	/**
	 * Last list fetched from the SDK; the broadcast receiver rebuilds the adapter from this list
	 * without fetching again.
	 */
	List<ConversationVO> listConversationVO;
	Toolbar toolbar;
	/**
	 * Replaced, not updated, on each refresh; the click handlers read whichever adapter is current
	 * when the click happens, so positions match the rows on screen.
	 */
	ConversationAdapter adapter;
	BroadcastReceiver newMessageReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle("Recent Conversations");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Both ids are registered, but didReceivedNotification only does work for 50004; onDestroy
		// must remove the same two ids.
		CallBackCenter.getInstance().addObserver(this, 50004);
		CallBackCenter.getInstance().addObserver(this, 50005);
		conversationList=(ListView)findViewById(R.id.conversationList);
		// The empty view shows while the list has no adapter or the adapter has no rows, which
		// includes the time before onResume sets the first adapter.
		conversationList.setEmptyView(findViewById(android.R.id.empty));
		conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConversationVO conversation = adapter.getItem(position);
				// bName, bId and cId are the extras MainActivity1 is given; the long-press open
				// option sends the same three.
				Intent intent = new Intent(ConversationActivity.this, MainActivity1.class);
				intent.putExtra("bName", conversation.getBizName());
				intent.putExtra("bId", conversation.getBizId());
				intent.putExtra("cId", conversation.getcId());
				startActivity(intent);
			}
		});
		conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
				builder.setItems(R.array.optionsChat, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the row from the adapter by position, as a tap does, so the option
						// acts on the conversation shown there.
						ConversationVO conversation = adapter.getItem(position);
						if (which==0){
							//open chat
							Intent intent=new Intent(ConversationActivity.this,MainActivity1.class);
							intent.putExtra("bName",conversation.getBizName());
							intent.putExtra("bId",conversation.getBizId());
							intent.putExtra("cId",conversation.getcId());
							startActivity(intent);
						}else if (which==1){
							//delete

							Log.d(getClass().getName(),"business name======  "+conversation.getBizName());
							// The SDK gets the admin id, business id, conversation id, direction
							// and end-user id; then the row is removed from the adapter so the
							// list updates without a refetch.
							SoldeLorSDK.getInstance(ConversationActivity.this).deleteChat(conversation.getAdminId(),conversation.getBizId(), conversation.getcId(),
									conversation.getDirection(),conversation.getEndUserId());
							adapter.remove(conversation);
							adapter.notifyDataSetChanged();

						}
					}
				});

				builder.setInverseBackgroundForced(true);
				builder.create();
				builder.show();
				// Returning true consumes the long press, so a plain item click does not fire as
				// well.
				return true;
			}
		});

		newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilds from the list already held, so new rows appear only if
				// listConversationVO was refreshed beforehand.
				adapter=new ConversationAdapter(ConversationActivity.this, R.layout.recent_chat, listConversationVO);
				conversationList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		};
		IntentFilter f = new IntentFilter();
		// Priority only matters for ordered broadcasts; the filter matches broadcasts with the
		// "newMessage" action.
		f.setPriority(7);
		f.addAction("newMessage");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(newMessageReceiver, f);


	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the toolbar's up arrow is handled: it finishes the activity and reports the item as
		// consumed, while any other item returns false.
		boolean dispatched = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				dispatched = true;
				break;
		}
		return dispatched;
	}
	@Override
	protected void onResume() {
		super.onResume();
		listConversationVO = SoldeLorSDK.getInstance(ConversationActivity.this).getConversationData();
		// When the SDK returns null, the previous adapter, if any, is kept.
		if(listConversationVO!=null) {
			adapter=new ConversationAdapter(ConversationActivity.this, R.layout.recent_chat, listConversationVO);
			conversationList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallBackCenter.getInstance().removeObserver(this, 50004);
		CallBackCenter.getInstance().removeObserver(this, 50005);
		unregisterReceiver(newMessageReceiver);
	}
	@Override
	public void didReceivedNotification(int notificationId, Object... args) {
		if(notificationId==50004){
			// The fetch runs on the thread that delivered the notification; only the adapter swap
			// is posted to the UI thread, because list views may only be changed there.
			listConversationVO = SoldeLorSDK.getInstance(ConversationActivity.this).getConversationData();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter=new ConversationAdapter(ConversationActivity.this, R.layout.recent_chat, listConversationVO);
					conversationList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			
		}
	}
	
}
