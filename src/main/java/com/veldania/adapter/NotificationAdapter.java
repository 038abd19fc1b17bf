/*
 * Shows a list of notifications in a RecyclerView, one inflated item_notification row each with a
 * title, a formatted time and a message. The adapter keeps the list it was given, appends pages
 * through addToNotificationList, and binds rows on demand. A tap on a row hands that row's
 * NotificationList to the listener registered with setOnItemclicklisners, if one is set.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.pojo.NotificationList;
import com.veldania.seller.R;
import com.veldania.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<NotificationList> notificationLists = new ArrayList<>();
    Context context;
    public NotificationClickLisners notificationClickLisners;

    public NotificationAdapter(List<NotificationList> notificationList) {
        // The caller's list is kept by reference, not copied, so later appends change that same
        // list; a null list makes getItemCount throw.
        this.notificationLists = notificationList;
    }

    public void addToNotificationList(List<NotificationList> notificationList) {
        notificationLists.addAll(notificationList);
        // Redraws every row, not only the appended range.
        notifyDataSetChanged();
    }

    public void setOnItemclicklisners(NotificationClickLisners clickListener) {
        notificationClickLisners = clickListener;
    }

    @Override
    public int getItemCount() {
        return notificationLists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken once from the first parent and reused for every later row.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotificationList notificationBean = notificationLists.get(position);
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        notificationViewHolder.title.setText(notificationBean.title);
        notificationViewHolder.date.setText(Utilities.getTimeStamp(notificationBean.created_at));
        notificationViewHolder.message.setText(notificationBean.push_message);
        // A new listener is made on each bind so it captures the bean at the row's current
        // position; the field is read at click time, so a listener set after binding still gets
        // the tap.
        notificationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationClickLisners != null) {
                    notificationClickLisners.onNotificationItemClick(notificationBean);
                }
            }
        });
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView message, date,title;

        public NotificationViewHolder(View itemview, Context context) {
            super(itemview);
            message = (TextView) itemview.findViewById(R.id.message);
            date = (TextView) itemview.findViewById(R.id.date);
            title=(TextView)itemview.findViewById(com.soldelor.chat.R.id.title);
        }
    }

    public interface NotificationClickLisners {
        public void onNotificationItemClick(NotificationList notificationItem);
    }
}
