package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.TestSupport;
import com.veldania.fragments.ProductDetailFragment;
import com.veldania.utils.SellerPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    /** The stand-in CDN's placeholder colour for kurta_blue.png, the first product's image. */
    private static final int KURTA_BLUE = 0xff4d9791;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // S4: the action bar search opens SearchScreen; results are listed, the end of the list loads
    // extra.next, a tap opens the product page.
    @Test
    public void s4SearchListsResultsPagesAndOpensDetail() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        SellerHomeScreenTest.handOff(home, SellerHomeScreenTest.merchant(TestSupport.unique("m"), "", "0"));
        SearchView search = (SearchView) SellerHomeScreenTest.toolbar(home).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("o", true);
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        View row = list.getChildAt(0);
        assertEquals("Cotton Kurta Blue", text(row, R.id.product_name));
        assertEquals("799", text(row, R.id.product_price));
        assertEquals("34", text(row, R.id.quantity));
        assertEquals("Product Code :3101", text(row, R.id.product_code));
        assertEquals("YES", text(row, R.id.cod_available));
        assertEquals("Last Updated on :2024-01-01 10:00:00", text(row, R.id.last_updated));
        waitFor("image", () -> pixel(row) == KURTA_BLUE);

        list.scrollToPosition(9);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 20);

        View tapped = list.getChildAt(0);
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProductDetailFragment.class, screen.getCurrentVisibleFragment(screen).getClass());
        assertEquals("https://seller.sellerhub.example/products/productdetail?proid="
                + text(tapped, R.id.product_code).replace("Product Code :", "") + "&device=android&version=1.0",
                shadowOf((WebView) screen.findViewById(R.id.product_webview)).getLastLoadedUrl());
    }

    // S4: a search without results shows the empty text.
    @Test
    public void s4NoResultsShowsEmptyText() {
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m")).commit();
        SearchScreen screen = searchScreen("search", "no such product");

        TestSupport.waitFor("empty text", () -> screen.findViewById(R.id.tv_noProducts).getVisibility() == View.VISIBLE);
        assertEquals("No Products Found.", text(screen.findViewById(android.R.id.content), R.id.tv_noProducts));
        assertEquals(View.GONE, screen.findViewById(R.id.search_list).getVisibility());
    }

    // S5: the drawer's Notifications lists title, date and message, and loads the next page at the end.
    @Test
    public void s5NotificationsListedAndPaged() {
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        SellerHomeScreenTest.handOff(home, SellerHomeScreenTest.merchant(TestSupport.unique("m"), "", "0"));
        ((ExpandableListView) home.findViewById(R.id.nav_left_drawer)).performItemClick(null, 1 + 8, 0);
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        View row = list.getChildAt(0);
        assertEquals("New order received", text(row, R.id.title));
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(1717000000000L)), text(row, R.id.date));
        assertEquals("Order #70211 for Cotton Kurta Blue has been placed.", text(row, R.id.message));
        list.scrollToPosition(9);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 12);
    }

    // S5: a refused token shows the error toast; an answer without data the empty text.
    @Test
    public void s5NotificationsErrorAndEmpty() {
        searchScreen("notification", "Notifications");
        TestSupport.waitFor("error toast", () -> "OOps some error to get data.".equals(ShadowToast.getTextOfLatestToast()));

        // a token the server did not issue: its "403" answer carries no notifications
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m"))
                .putString("token", "revoked").putString("token_type", "Bearer")
                .putLong("token_expiry", System.currentTimeMillis() + 60000).commit();
        SearchScreen screen = searchScreen("notification", "Notifications");
        TestSupport.waitFor("empty text", () -> screen.findViewById(R.id.tv_noProducts).getVisibility() == View.VISIBLE);
        assertEquals("No Notification Found.", text(screen.findViewById(android.R.id.content), R.id.tv_noProducts));
    }

    // S6: any other source shows ProductListFragment with the products from /api/product.
    @Test
    public void s6ProductListShowsProducts() {
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m")).commit();
        SearchScreen screen = searchScreen("products", "Products");

        assertEquals("Products", text(screen.findViewById(android.R.id.content), R.id.tv_apptitle));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        waitFor("products", () -> list.getAdapter().getItemCount() == 25);
        View row = list.getChildAt(0);
        assertEquals("Cotton Kurta Blue", text(row, R.id.product_name));
        waitFor("image", () -> pixel(row) == KURTA_BLUE);
    }

    private SearchScreen searchScreen(String source, String query) {
        Intent intent = new Intent(app, SearchScreen.class).putExtra("source", source).putExtra("query", query);
        return Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
    }

    /** Waits like TestSupport.waitFor, moving the clock on for Volley's delayed image delivery. */
    private static void waitFor(String what, BooleanSupplier condition) {
        TestSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int pixel(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.product_img)).getDrawable();
        Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
