/*
 * Shows exactly one fragment, picked from the "source" extra and added once in onCreate. The
 * "query" extra both titles the toolbar and, for a search, reaches SearchFragment as
 * "searchquery". The toolbar's home button and the system back button both go through
 * handleBackpress, so both leave the screen the same way.
 */
package com.veldania.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.veldania.fragments.NotificationFragment;
import com.veldania.fragments.ProductListFragment;
import com.veldania.fragments.SearchFragment;

/**
 * Hosts the search results, the notification list or the product list, chosen by the "source"
 * extra ("search", "notification", anything else).
 */
public class SearchScreen extends SellerBaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        String query = getIntent().getStringExtra("query");
        String source = getIntent().getStringExtra("source");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolBar(toolbar, query);

        // The constant comes first in equals, so a missing extra (null) falls through to the
        // product list instead of throwing.
        if ("search".equals(source)) {
            Fragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("searchquery", query);
            searchFragment.setArguments(bundle);
            addToFragment(searchFragment, SearchFragment.TAG, false);
        } else if ("notification".equals(source)) {
            addToFragment(new NotificationFragment(), NotificationFragment.TAG, false);
        } else {
            // Any other value, including no "source" at all, shows the product list.
            addToFragment(ProductListFragment.getInstance(), ProductListFragment.TAG, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow. Returning true keeps the event from
        // reaching the superclass.
        if (item.getItemId() == android.R.id.home) {
            handleBackpress(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBackpress(this);
    }
}
