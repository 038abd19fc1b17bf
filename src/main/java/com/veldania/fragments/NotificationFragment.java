/*
 * Shows a paged list of notifications for the merchant id stored in shared preferences, appending
 * each fetched page to a RecyclerView adapter. onCreate builds the first request URL, and
 * onActivityCreated finds the views, installs an empty adapter, starts the first fetch and
 * attaches a scroll listener. Each response may carry a next-page link, which setLoadMoreData
 * stores in url while setting loadmore to true. The scroll listener then requests that page once
 * the last item is laid out. The url and loadmore fields are the state shared between the response
 * callback and the listener.
 */
package com.veldania.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.adapter.NotificationAdapter;
import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.NotificationBean;
import com.veldania.pojo.NotificationList;
import com.veldania.seller.R;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.NotificationUtil;
import com.veldania.utils.SCLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification fragment class is used for showing the notification list
 */

public class NotificationFragment extends Fragment {

    public static final String TAG = "Notificationfragment";
    private RecyclerView rvNotification;
    private TextView tvNoproduct;
    private LinearLayout linear;
    private List<NotificationList> notiList;
    private NotificationAdapter adapter;
    private SharedPreferences sharedPreferences;
    private CustomProgressDialog customProgressDialog;
    /**
     * Address of the next request: first the company-scoped endpoint built in onCreate, then each
     * response's next-page link.
     */
    private String url;
    /**
     * True only while a next page is known and not yet requested. fetchData shows the progress
     * dialog only when this is false, and both of its callers reach it with false.
     */
    private boolean loadmore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SCLog.debug("onCreate");
        sharedPreferences = getActivity().getSharedPreferences("shopcluesseller", Context.MODE_PRIVATE);
        getArguments();
        // If no "mid" is stored, getString returns null and string concatenation puts the text
        // "null" into the query.
        url = "https://api.sellerhub.example/api/v1/merchant/notifications?company_id=" + sharedPreferences.getString("mid", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SCLog.debug("onCreateView");
        View view = inflater.inflate(R.layout.search_screen, container, false);
        // The action bar is set up only on a fresh creation, not when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (toolbar != null) {
                toolbar.setDisplayHomeAsUpEnabled(true);
                toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                toolbar.setLogo(R.drawable.ic_icon);
                toolbar.setTitle("Notifications");
            }
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity's hierarchy, which by this callback contains
        // the layout inflated in onCreateView.
        rvNotification = (RecyclerView) getActivity().findViewById(R.id.search_list);
        tvNoproduct = (TextView) getActivity().findViewById(R.id.tv_noProducts);
        rvNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        notiList = new ArrayList<NotificationList>();
        // setadapter attaches the adapter to rvNotification, so the RecyclerView must be found and
        // given a layout manager first.
        setadapter(notiList);
        fetchData();

        // Until the first response sets loadmore, scrolling does nothing.
        rvNotification.addOnScrollListener(new NotificationFragment.NotificationListScroll());
    }


    /**
     * fetch the notification Data
     */
    private void fetchData() {
        if (!loadmore) {
            customProgressDialog = new CustomProgressDialog(getActivity());
            customProgressDialog = customProgressDialog.show(getActivity(), "", "");
            customProgressDialog.setCancelable(true);
        }
        // Results arrive through the ServerResponse callbacks below, and the NotificationUtil
        // instance itself is not kept.
        NotificationUtil notificationutil = new NotificationUtil(getActivity(), url,
                new ServerResponse() {
                    @Override
                    public void onResponse(Object response) {
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        // A null response skips all UI changes, but the dialog is still dismissed.
                        NotificationBean notificationBean = (NotificationBean) response;
                        if (notificationBean != null) {
                            List<NotificationList> notificationList = notificationBean.data;
                            SCLog.debug("Notificationlist===========" + (notificationList != null ? notificationList.size() : 0));
                            // The next-page link is recorded before items are appended, so the
                            // listener can ask for it as soon as the new rows are laid out.
                            setLoadMoreData(notificationBean);
                            // A non-empty page is appended. An empty page shows the "No
                            // Notification Found." text only if nothing was loaded earlier, so an
                            // empty final page leaves earlier items visible.
                            if (notificationList != null && notificationList.size() > 0) {
                                rvNotification.setVisibility(View.VISIBLE);
                                tvNoproduct.setVisibility(View.GONE);
                                adapter.addToNotificationList(notificationList);
                            } else if (adapter.getItemCount() == 0) {
                                rvNotification.setVisibility(View.GONE);
                                tvNoproduct.setVisibility(View.VISIBLE);
                                tvNoproduct.setText("No Notification Found.");
                            }
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        // On error, loadmore stays false because the listener cleared it before
                        // fetching, so no further pages are requested.
                        Toast.makeText(getActivity(), "OOps some error to get data.", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Set the load more data
     *
     * @param notificationBean
     */
    private void setLoadMoreData(NotificationBean notificationBean) {
        // Any exception, such as a missing extra object, is logged and leaves url and loadmore
        // unchanged.
        try {
            // A null or empty next link leaves loadmore false, which ends paging.
            if (notificationBean.extra.next != null && notificationBean.extra.next.length() > 0) {
                url = notificationBean.extra.next;
                loadmore = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set the notification list adapter
     *
     * @param notiList
     */
    public void setadapter(List<NotificationList> notiList) {
        // The adapter wraps the given list, and later pages reach it through
        // addToNotificationList.
        adapter = new NotificationAdapter(notiList);
        rvNotification.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    class NotificationListScroll extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With 20 items loaded, the check passes when the last attached child sits at layout
            // position 19. loadmore is cleared before fetching, so further scroll events during
            // the request send no duplicate call.
            if (loadmore) {
                int totalcount = recyclerView.getChildCount();
                View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int pos = recyclerView.getChildLayoutPosition(lastView);
                if (pos == adapter.getItemCount() - 1) {
                    if (url != null) {
                        loadmore = false;
                        fetchData();
                    }
                }
            }
        }
    }
}
