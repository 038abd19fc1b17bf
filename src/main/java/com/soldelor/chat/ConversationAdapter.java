/*
 * Binds each ConversationVO to a recent_chat row, filling in the name, initial, date, unread
 * counter and a summary of the last message. getView reuses a recycled row through the ViewHolder
 * stored in its tag and clears the row's texts first. It then chooses what to show from the
 * conversation's direction and message type. The constructor also configures the shared
 * ImageLoader singleton with one placeholder image for the loading, empty and failed states.
 */
package com.soldelor.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelor.sdk.pojo.ConversationVO;
import com.soldelor.sdk.pojo.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter<ConversationVO>{
	/**
	 * Holder for the row being bound; it is reassigned at the start of every getView call, so it
	 * only has meaning within one call.
	 */
	ViewHolder holder;
	LayoutInflater inflater;
	Context ctxt;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public ConversationAdapter(Context context,int resource,List<ConversationVO> chatList) {
	super(context,resource,chatList);
	ctxt=context;
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.nophotos)
		.showImageForEmptyUri(R.drawable.nophotos)
		.showImageOnFail(R.drawable.nophotos).cacheInMemory(true).cacheOnDisc(true)
		.build();
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctxt)
			.defaultDisplayImageOptions(options)
			.build();
	loader = ImageLoader.getInstance();
	// Every new adapter calls init on the shared ImageLoader instance with this configuration.
	loader.init(config);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ConversationVO conversation = this.getItem(position);
		if (view == null) {
			// Inflating once and caching the holder in the view's tag lets later calls for this
			// row skip the findViewById lookups.
			view = inflater.inflate(R.layout.recent_chat, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag(); 
			// A reused row starts as blank as a new one, so nothing of its last conversation shows.
			holder.profilePic.setText("");
			holder.contact_name.setText("");
			holder.last_msg.setText("");
		}

		holder.date.setText(conversation.gettStamp());
		holder.counter.setText(conversation.getCount()+"");

		String direction =conversation.getDirection();
		// Direction "1" labels the row with the business name and hides the separate business
		// label. Any other value, including null, shows the end user's name and initial, with the
		// business name beneath.
		if (direction != null && direction.equals("1")) {
			if (conversation.getBizName() != null) {
				holder.contact_name.setText(conversation.getBizName());
			}
			holder.biz_name .setVisibility(View.GONE);
		} else {
			if (conversation.getEndUserName() != null && conversation.getEndUserName().length() > 0) {
				holder.contact_name.setText(conversation.getEndUserName());
				// Only non-empty names are used here, since charAt(0) needs a first letter.
				char first = conversation.getEndUserName().charAt(0);
				// Example: an end-user name of "Zed" puts "Z" in profilePic.
				holder.profilePic.setText(String.valueOf(first));
			}

			Log.d(getClass().getName(),"base url========== "+conversation.getBaseUrl()+" pic=== "+conversation.getEndUserPic());

			holder.biz_name.setText(conversation.getBizName());
			// recycled rows may have hidden the business name
			holder.biz_name.setVisibility(View.VISIBLE);
		}
			
			// An unread count of 3 shows "3"; a count of 0 or less hides the counter.
			if(conversation.getCount()>0){
				holder.counter.setVisibility(View.VISIBLE);
			}else{
				holder.counter.setVisibility(View.GONE);
			}						 
			conversation.getStatus();	
			String last_msg=conversation.getLastMsg();
			// Message types: "1" is text, "2" an image, "3" a product. Any other type leaves the
			// row's last message blank.
			if("1".equals(conversation.getMsgType())){
				if(last_msg!=null){
					holder.last_msg.setText(last_msg);
				}
			}else if("2".equals(conversation.getMsgType())){
				holder.last_msg.setText("Image");
			}else if("3".equals(conversation.getMsgType())){
				// For product messages, the product's name is the summary.
				Product pd = conversation.getPd();
				holder.last_msg.setText(pd.getProduct_name());
			}

		
		return view;
	}


	/**
	 * Looks up the row's child views once, so a recycled row can be bound again directly.
	 */
	public class ViewHolder {
		TextView profilePic;
		TextView contact_name;
		TextView last_msg;
		ImageView statusIcon;
		TextView date;
		TextView counter;
		TextView biz_name;

		ViewHolder(View v) {
			profilePic = (TextView) v.findViewById(R.id.profilePic);
			contact_name = (TextView) v.findViewById(R.id.contact_name);
			last_msg = (TextView) v.findViewById(R.id.last_msg);
			statusIcon = (ImageView) v.findViewById(R.id.statusIcon);
			date = (TextView) v.findViewById(R.id.date);
			counter = (TextView) v.findViewById(R.id.counter);
			biz_name = (TextView) v.findViewById(R.id.biz_name);
		}
					
	}

}
