/*
 * Lists products fetched from a product endpoint into a RecyclerView, making sure a login token is
 * valid before each request. onViewCreated builds a fresh list, reuses or creates the adapter,
 * attaches a scroll listener and requests the first page. getProductList either obtains a new
 * token and calls itself again with the same URL, or fetches the products and appends them to the
 * adapter. The scroll listener requests loadmoreUrl when it is set and the last item is in view,
 * using loadmore to avoid repeated requests.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.adapter.ProductListadapter;
import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.ProductBean;
import com.veldania.pojo.ProductList;
import com.veldania.seller.R;
import com.veldania.utils.CustomProgressDialog;
import com.veldania.utils.ProductUtil;
import com.veldania.utils.SCLog;
import com.veldania.utils.TokenUtil;

import java.util.ArrayList;

/**
 * Screen to show the list of All products
 */

public class ProductListFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can read preferences from it.
     */
    Context mActivity;

    public static final String TAG = ProductListFragment.class.getName();
    RecyclerView productList;
    LinearLayoutManager linearLayoutManager;
    ProductListadapter adapter;
    ArrayList<ProductList> productArr;
    /**
     * Next-page address for the scroll listener; paging is attempted only when it is non-null.
     */
    String loadmoreUrl;

    CustomProgressDialog customProgressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Set back to true after each successful response and cleared just before a paged request.
     */
    private boolean loadmore = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Builds the fragment with an empty argument bundle, so getArguments returns non-null.
     */
    public static ProductListFragment getInstance() {
        ProductListFragment productListFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        productListFragment.setArguments(bundle);
        return productListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SCLog.debug("onCreate");
        sharedPreferences = mActivity.getSharedPreferences("shopcluesseller", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SCLog.debug("onCreateView");
        View view = inflater.inflate(R.layout.search_screen, container, false);
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            TextView tv_title = (TextView) getActivity().findViewById(R.id.tv_apptitle);
            tv_title.setText("Products");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SCLog.debug("onViewCreated");
        // The list is found in the inflated view itself, so it belongs to this fragment's layout.
        productList = (RecyclerView) view.findViewById(R.id.search_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        productList.setLayoutManager(linearLayoutManager);
        // Each time the view is created, a new empty list is assigned here and an existing
        // adapter is given it in place of its old items. On the first pass the adapter wraps
        // this list.
        productArr = new ArrayList<ProductList>();
        if (adapter == null) {
            adapter = new ProductListadapter(getContext(), productArr);
        } else {
            adapter.setProductArr(productArr);
        }
        // The RecyclerView is new on every view creation, so the adapter and scroll listener are
        // attached again each time.
        productList.setAdapter(adapter);

        productList.addOnScrollListener(new ProductListScroll());
        // Every view creation, including a return from the back stack, requests the first page
        // again.
        getProductList("https://api.sellerhub.example/api/product");
    }


    private void showProgress() {
        // A new dialog is created on each call, and the field holds the latest one, which the
        // callbacks dismiss.
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog = customProgressDialog.show(getActivity(), "", "");
        customProgressDialog.setCancelable(true);
    }

    private void getProductList(final String url) {
        showProgress();
        // If the token is not valid, a new login token is requested and the same url is retried
        // after it arrives. The dialog is closed before the retry shows its own, and on a token
        // error.
        if (!TokenUtil.getInstance(getActivity()).getTokenStatus()) {
            // On success the same URL is retried, and getTokenStatus is checked again on that
            // retry.
            TokenUtil.getInstance(getActivity()).getNewLoginToken(new ServerResponse() {
                @Override
                public void onResponse(Object response) {
                    customProgressDialog.dismiss();
                    getProductList(url);
                }

                @Override
                public void onError(VolleyError error) {
                    customProgressDialog.dismiss();
                }
            });
        } else {
            ProductUtil.getProductList(getActivity(), url, new ServerResponse() {
                @Override
                public void onResponse(Object response) {
                    customProgressDialog.dismiss();
                    ProductBean productBean = (ProductBean) response;
                    // Re-enables the scroll listener after a paged request had cleared it.
                    loadmore = true;
                    if (productBean != null) {
                        SCLog.debug("productList response======" + (productBean.data != null && !productBean.data.isEmpty()
                                ? productBean.data.get(0).product_name : null));
                        // productArr now refers to this page's list rather than the list given to
                        // the adapter in onViewCreated.
                        productArr = productBean.data;

                        // A null or empty page adds nothing to the adapter.
                        if (productArr != null && productArr.size() > 0) {
                            adapter.addItems(productArr);
                        }
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    // An error leaves loadmore as it was, so after a failed paged request the
                    // listener stays off until a later success.
                    customProgressDialog.dismiss();
                }
            });
        }
    }

    public View.OnClickListener onClickProductListItem(final int position, ProductList productList) {
        {
            SCLog.debug("loadmore call response======" + position);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
            return onClickListener;
        }

    }

    /**
     * PRoduct list scroller is used for scroller the product list
     */

    class ProductListScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Checked whenever the scroll state changes, such as when scrolling stops. With 15
            // items, paging runs only if the last attached child is at position 14.
            if (loadmore) {
                int totalcount = recyclerView.getChildCount();
                View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int pos = recyclerView.getChildLayoutPosition(lastView);
                if (pos == adapter.getItemCount() - 1) {
                    if (loadmoreUrl != null) {
                        loadmore = false;
                        SCLog.debug("loadmore call response======" + pos);
                        Toast.makeText(getActivity(), "" + pos, Toast.LENGTH_LONG).show();
                        getProductList(loadmoreUrl);
                    }
                }
            }
        }
    }

}
