/*
 * Shows paged search results for a query passed in the arguments, scoped to the merchant id in
 * preferences, and opens a product detail screen when a result is tapped. onCreate builds the
 * first URL from the encoded query. onActivityCreated sets up the list, adapter and click
 * listener, fetches the first page and attaches a scroll listener. Each response appends products
 * and may store a next-page link in url with loadmore set, which the scroll listener uses to fetch
 * the following page. The url and loadmore fields are the state shared between the callback and
 * the listener.
 */
package com.veldania.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.adapter.SearchAdapter;
import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.SearchBean;
import com.veldania.seller.R;
import com.veldania.seller.SellerBaseActivity;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.SCLog;
import com.veldania.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen of DashBoard which shows the searched Product List
 */

public class SearchFragment extends Fragment {
    /**
     * Read from the "searchquery" argument; it is also used as the toolbar title.
     */
    String queryTxt;
    List<SearchBean.SearchList> productList;

    RecyclerView searchList;
    TextView tvNoproduct;
    SearchAdapter adapter;
    public static final String TAG = "searchfragment";
    SharedPreferences sharedPreferences;
    CustomProgressDialog customProgressDialog;
    String url;
    boolean loadmore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCLog.debug("onCreate");
        sharedPreferences = getActivity().getSharedPreferences("shopcluesseller", Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        if (bundle != null)
            queryTxt = bundle.getString("searchquery", null);
        // Uri.encode percent-escapes the query so spaces or "&" cannot split the query string; for
        // example "red shoes" becomes "red%20shoes".
        url = "https://api.sellerhub.example/api/v1/search?q=" + Uri.encode(queryTxt) + "&company_id=" + sharedPreferences.getString("mid", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SCLog.debug("onCreateView");
        View view = inflater.inflate(R.layout.search_screen, container, false);
        // The toolbar is set only on a fresh creation, not when rebuilt from saved state.
        if (savedInstanceState == null) {
            ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (toolbar != null) {
                toolbar.setDisplayHomeAsUpEnabled(true);
                toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                toolbar.setLogo(R.drawable.ic_icon);
                // The default title is written into queryTxt itself. The request URL was already
                // built in onCreate, so the search is unaffected.
                if (queryTxt == null)
                    queryTxt = "Product Search";
                toolbar.setTitle(queryTxt);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SCLog.debug("onActivityCreated");
        // Views are found through the activity's hierarchy, which holds the layout inflated in
        // onCreateView.
        searchList = (RecyclerView) getActivity().findViewById(R.id.search_list);
        tvNoproduct = (TextView) getActivity().findViewById(R.id.tv_noProducts);
        searchList.setLayoutManager(new LinearLayoutManager(getActivity()));
        productList = new ArrayList<SearchBean.SearchList>();
        // The adapter is installed before the fetch starts, because the response callback appends
        // to it.
        setadapter(productList);
        fetchSearchData();
        searchList.addOnScrollListener(new SearchListScroll());
    }


    private void fetchSearchData() {
        // The dialog is shown for every fetch, including later pages.
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog = customProgressDialog.show(getActivity(), "", "");
        customProgressDialog.setCancelable(true);

        SearchUtil searchUtil = new SearchUtil(getActivity(), url,
                new ServerResponse() {
                    @Override
                    public void onResponse(Object response) {
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        SearchBean searchBean = (SearchBean) response;
                        if (searchBean != null) {
                            List<SearchBean.SearchList> searchLists = searchBean.data.products;
                            // The next-page link is stored before items are appended, so the
                            // scroll listener can use it once the new rows appear.
                            setLoadMoreData(searchBean);
                            if (searchLists != null && searchLists.size() > 0) {
                                searchList.setVisibility(View.VISIBLE);
                                tvNoproduct.setVisibility(View.GONE);
                                // Non-empty pages are appended to what earlier pages loaded.
                                adapter.addToSearchList(searchLists);
                            } else if (adapter.getItemCount() == 0) {
                                // Only when no earlier page had results is the list hidden. No
                                // text is set here, so the layout's own text is shown.
                                searchList.setVisibility(View.GONE);
                                tvNoproduct.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    // Errors close the dialog and leave loadmore false, so no more pages are tried.
                    @Override
                    public void onError(VolleyError error) {
                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                    }
                });

    }

    private void setLoadMoreData(SearchBean searchBean) {
        // Any exception, such as a missing extra object, is logged and leaves url and loadmore
        // unchanged, which ends paging.
        try {
            if (searchBean.extra.next != null && searchBean.extra.next.length() > 0) {
                url = searchBean.extra.next;
                loadmore = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setadapter(List<SearchBean.SearchList> searchLists) {
        // A new adapter has no click listener, so setSearchItemLisners must run after each
        // creation.
        adapter = new SearchAdapter(searchLists);
        searchList.setAdapter(adapter);
        setSearchItemLisners();
        adapter.notifyDataSetChanged();
    }

    private void setSearchItemLisners() {
        adapter.setOnItemclicklisners(new SearchAdapter.Searchclicklisners() {
            @Override
            public void onSearchItemClick(SearchBean.SearchList searchitem) {
                // The detail URL already has a query string, so ProductDetailFragment appends its
                // parameters with "&".
                String producturl = "https://seller.sellerhub.example/products/productdetail?proid=" + searchitem.product_id;
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("producturl", producturl);
                productDetailFragment.setArguments(bundle);
                ((SellerBaseActivity) getActivity()).addToFragment(productDetailFragment, ProductDetailFragment.TAG, true);

            }
        });
    }

    class SearchListScroll extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With 10 results, the next page is fetched when the last attached child is at
            // position 9. loadmore is cleared first so further scroll events during the request
            // send no duplicate fetch.
            if (loadmore) {
                int totalcount = recyclerView.getChildCount();
                View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int pos = recyclerView.getChildLayoutPosition(lastView);
                if (pos == adapter.getItemCount() - 1) {
                    if (url != null) {
                        loadmore = false;
                        fetchSearchData();
                    }
                }
            }
        }
    }
}
