/*
 * Shows the recent-conversations list as a fragment, with the same adapter, delete menu and
 * refresh triggers, inside whatever activity it is attached to. onCreateView inflates the layout,
 * registers the CallBackCenter observers and the "newMessage" receiver, loads the list once from
 * SoldeLorSDK and sets the first adapter. onDestroyView undoes those registrations, so they follow
 * the view's lifetime rather than the fragment's. Opening a conversation replaces the
 * android.R.id.content container with a ChatListFragment that carries the business name, business
 * id and conversation id as arguments.
 */
package com.soldelor.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationVO;

import java.util.List;

public class ConversationScreen extends Fragment implements CallBackCenter.CallBackCenterDelegate{
	ListView conversationList;
	List<ConversationVO> listConversationVO;
	Toolbar toolbar;
	ConversationAdapter adapter;
	/**
	 * Kept from onAttach and used as the context for adapters, dialogs and receiver registration;
	 * the fragment lifecycle runs onAttach before onCreateView, so it is set by the time it is
	 * used.
	 */
	Activity activity;
	BroadcastReceiver newMessageReceiver;
	View convertView;
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	this.activity=activity;
	
}

 @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	 convertView = inflater.inflate(R.layout.conversation_list,container,false);
	 toolbar = (Toolbar)convertView. findViewById(R.id.toolbar);
	 toolbar.setTitleTextColor(Color.WHITE);
	 toolbar.setTitle("Recent Conversations");
	 // Only 50004 triggers a reload in didReceivedNotification; onDestroyView removes both ids
	 // again.
	 CallBackCenter.getInstance().addObserver(this, 50004);
	 CallBackCenter.getInstance().addObserver(this, 50005);
	 conversationList=(ListView)convertView.findViewById(R.id.conversationList);
	 conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ConversationVO conversation = adapter.getItem(position);
			ChatListFragment chatFragment = new ChatListFragment();

			Bundle args = new Bundle();
			args.putString("bName",conversation.getBizName());
			args.putString("bId",conversation.getBizId());
			args.putString("cId",conversation.getcId());
			chatFragment.setArguments(args);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = fragmentManager.beginTransaction();
			// replace swaps out whatever fragment holds the content container, this one included;
			// the transaction is committed without a back-stack entry.
			fragmentTransaction.replace(android.R.id.content, chatFragment);
			fragmentTransaction.commit();
		}
	});
	 conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(R.array.optionsChat, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Option 0 opens the chat as a tap on the row does.
					if (which==0){
						conversationList.performItemClick(view, position, id);
					}else if (which==1){
						// Reads the row from the adapter by position, so it is the one shown there.
						ConversationVO conversation = adapter.getItem(position);
						Log.d(getClass().getName(),"business name======  "+conversation.getBizName());
						// The SDK is given the ids that identify the chat; then the row is removed
						// from the adapter's data so the list updates without a refetch.
						SoldeLorSDK.getInstance(getActivity()).deleteChat(conversation.getAdminId(),conversation.getBizId(), conversation.getcId(),
								conversation.getDirection(),conversation.getEndUserId());
						adapter.remove(conversation);
						adapter.notifyDataSetChanged();

					}
					// The 'which' argument contains the index position
					// of the selected item
				}
			});

			builder.setInverseBackgroundForced(true);
			builder.create();
			builder.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	});
	 listConversationVO = SoldeLorSDK.getInstance(getActivity()).getConversationData();
	 // The first adapter is set here directly, while ConversationActivity waits for onResume.
	 adapter = new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
	 conversationList.setAdapter(adapter);
	 newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reuses the list already held; a new fetch only happens on notification 50004.
				adapter=new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
				conversationList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		};
		IntentFilter f = new IntentFilter();
		f.setPriority(7);
		f.addAction("newMessage");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered on the host activity, because a Fragment has no registerReceiver of its own;
		// onDestroyView must unregister on that same activity.
		activity.registerReceiver(newMessageReceiver, f);
	return convertView;
}

@Override
public void onDestroyView() {
	super.onDestroyView();
	CallBackCenter.getInstance().removeObserver(this, 50004);
	CallBackCenter.getInstance().removeObserver(this, 50005);
	activity.unregisterReceiver(newMessageReceiver);
}

@Override
public void didReceivedNotification(int notificationId, Object... args) {
	if(notificationId==50004){
		listConversationVO = SoldeLorSDK.getInstance(getActivity()).getConversationData();
		// Posted to the activity's UI thread, because list views may only be changed from that
		// thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter=new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
				conversationList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		
	}
}
 



}
