/*
 * Robolectric tests of SearchScreen, which chooses its content from the "source" extra of its
 * intent: "search" lists search results, "notification" lists notifications, and any other value
 * shows the product list. Each test opens the screen either through SellerHomeScreen's search box
 * or drawer or with a hand-built intent. It then polls the RecyclerView until the adapter holds an
 * expected number of items, because responses arrive asynchronously. The local waitFor advances
 * the main looper 100 ms on every poll so that Volley's delayed image deliveries land. pixel reads
 * the top-left pixel of a row's product image to tell which image a row shows. Screens that fetch
 * data need a merchant id, stored in SellerPref under "mid".
 */
package com.veldania.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.TestSupport;
import com.veldania.adapter.NotificationAdapter;
import com.veldania.adapter.ProductListadapter;
import com.veldania.adapter.SearchAdapter;
import com.veldania.fragments.ProductDetailFragment;
import com.veldania.pojo.NotificationList;
import com.veldania.pojo.ProductList;
import com.veldania.pojo.SearchBean;
import com.veldania.utils.SellerPref;
import com.veldania.utils.VolleySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Under Robolectric, work posted to the main looper runs only when a test idles it, so the tests
 * idle it or advance its clock explicitly before asserting.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    /** The stand-in CDN's placeholder colour for kurta_blue.png, the first product's image. */
    private static final int KURTA_BLUE = 0xff4d9791;
    private static final String KURTA_BLUE_IMAGE = "cdn.marketplace.example/images/kurta_blue.png";
    /**
     * Robolectric's Application, used for SellerPref, intents and the shared ImageLoader.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; ids the tests store come from TestSupport.unique, so no test
        // reuses another's merchant.
        TestSupport.reset();
    }

    // S4: the action bar search opens SearchScreen; results are listed, the end of the list loads
    // extra.next, a tap opens the product page.
    @Test
    public void s4SearchListsResultsPagesAndOpensDetail() {
        // setup() takes the activity through create, start and resume, so its views and menu
        // exist.
        SellerHomeScreen home = Robolectric.buildActivity(SellerHomeScreen.class).setup().get();
        // Merchant handed over with an empty hb id and chat status "0".
        SellerHomeScreenTest.handOff(home, SellerHomeScreenTest.merchant(TestSupport.unique("m"), "", "0"));
        SearchView search = (SearchView) SellerHomeScreenTest.toolbar(home).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The second argument submits the query, which makes the home screen start SearchScreen.
        // Robolectric only records that start, so the test builds the screen from the recorded
        // intent.
        search.setQuery("o", true);
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        // The first page holds 10 results; the local waitFor keeps idling the looper until the
        // response has been bound.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        // Child 0 is the first laid-out row, which before any scrolling is result 0.
        View row = list.getChildAt(0);
        assertEquals("Cotton Kurta Blue", text(row, R.id.product_name));
        assertEquals("799", text(row, R.id.product_price));
        assertEquals("34", text(row, R.id.quantity));
        assertEquals("Product Code :3101", text(row, R.id.product_code));
        assertEquals("YES", text(row, R.id.cod_available));
        // The adapter puts the fixed prefix "Last Updated on :" before the item's date string.
        assertEquals("Last Updated on :2024-01-01 10:00:00", text(row, R.id.last_updated));
        // The image arrives after the text, so this polls until the first product's picture is in
        // the row.
        waitFor("image", () -> pixel(row) == KURTA_BLUE);

        // Bringing the last of the 10 rows on screen makes the list fetch extra.next, so the count
        // grows from 10 to 20.
        list.scrollToPosition(9);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 20);

        // After the scroll, child 0 is whatever row now tops the visible window and not
        // necessarily result 0, so the expected URL is built from that row's own product code.
        View tapped = list.getChildAt(0);
        tapped.performClick();
        // The click posts the fragment change; idling the looper applies it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProductDetailFragment.class, screen.getCurrentVisibleFragment(screen).getClass());
        WebView detail = (WebView) screen.findViewById(R.id.product_webview);
        // proid is the code with its label removed, e.g. "Product Code :3101" gives "3101",
        // followed by the device and version parameters.
        String page = "https://seller.sellerhub.example/products/productdetail?proid="
                + text(tapped, R.id.product_code).replace("Product Code :", "") + "&device=android&version=1.0";
        assertEquals(page, shadowOf(detail).getLastLoadedUrl());
        // an image of the page that fails to load leaves the page in place
        shadowOf(detail).getWebViewClient().onReceivedError(detail, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://cdn.marketplace.example/images/gone.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals(page, shadowOf(detail).getLastLoadedUrl());
    }

    // S4: a search without results shows the empty text.
    @Test
    public void s4NoResultsShowsEmptyText() {
        // Without the home screen hand-off, the merchant id is written straight into the
        // preferences.
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m")).commit();
        // Source "search" with a query that matches nothing.
        SearchScreen screen = searchScreen("search", "no such product");

        TestSupport.waitFor("empty text", () -> screen.findViewById(R.id.tv_noProducts).getVisibility() == View.VISIBLE);
        assertEquals("No Products Found.", text(screen.findViewById(android.R.id.content), R.id.tv_noProducts));
        // With no results, the list is hidden as well as the empty text being shown.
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
        // The expected text uses the same pattern with the JVM's default zone and locale, so it
        // matches wherever the test runs.
        assertEquals(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(1717000000000L)), text(row, R.id.date));
        assertEquals("Order #70211 for Cotton Kurta Blue has been placed.", text(row, R.id.message));
        // A one-element array lets the lambda record the item the listener receives.
        NotificationList[] tapped = {null};
        ((NotificationAdapter) list.getAdapter()).setOnItemclicklisners(item -> tapped[0] = item);
        row.performClick();
        assertEquals("New order received", tapped[0].title);
        list.scrollToPosition(9);
        // The second page adds only 2 notifications, so the count goes from 10 to 12.
        waitFor("second page", () -> list.getAdapter().getItemCount() == 12);
    }

    // S5: a refused token shows the error toast; an answer without data the empty text.
    @Test
    public void s5NotificationsErrorAndEmpty() {
        // Nothing is stored yet, so the request is refused and the screen shows the error toast.
        searchScreen("notification", "Notifications");
        TestSupport.waitFor("error toast", () -> "OOps some error to get data.".equals(ShadowToast.getTextOfLatestToast()));

        // a token the server did not issue: its "403" answer carries no notifications
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m"))
                .putString("token", "revoked").putString("token_type", "Bearer")
                .putLong("token_expiry", System.currentTimeMillis() + 60000).commit();
        // A second screen repeats the request, now carrying the stored token that expires a minute
        // from now.
        SearchScreen screen = searchScreen("notification", "Notifications");
        TestSupport.waitFor("empty text", () -> screen.findViewById(R.id.tv_noProducts).getVisibility() == View.VISIBLE);
        // The same view as for searches shows the notification wording here.
        assertEquals("No Notification Found.", text(screen.findViewById(android.R.id.content), R.id.tv_noProducts));
    }

    // S6: any other source shows ProductListFragment with the products from /api/product.
    @Test
    public void s6ProductListShowsProducts() {
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m")).commit();
        // "products" is neither "search" nor "notification", so the screen falls back to
        // ProductListFragment.
        SearchScreen screen = searchScreen("products", "Products");

        // The query extra becomes the screen title.
        assertEquals("Products", text(screen.findViewById(android.R.id.content), R.id.tv_apptitle));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        // All 25 products come in one response, with no paging step.
        waitFor("products", () -> list.getAdapter().getItemCount() == 25);
        View row = list.getChildAt(0);
        assertEquals("Cotton Kurta Blue", text(row, R.id.product_name));
        waitFor("image", () -> pixel(row) == KURTA_BLUE);
    }

    // S4, S5: a screen recreated with saved state, as on rotation, lists again.
    @Test
    public void s4s5ListsShownAgainWhenRecreated() {
        SellerPref.getInstance(app).getAppPreferences().edit().putString("mid", TestSupport.unique("m")).commit();
        // Each source is checked in turn with the same query, "o".
        for (String source : new String[] {"search", "notification"}) {
            Intent intent = new Intent(app, SearchScreen.class).putExtra("source", source).putExtra("query", "o");
            ActivityController<SearchScreen> controller = Robolectric.buildActivity(SearchScreen.class, intent).setup();
            // recreate() destroys the activity and builds a new one from its saved instance state,
            // as a rotation does.
            controller.recreate();
            // The view is looked up after recreate() because the earlier activity's list belongs
            // to the destroyed instance.
            RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.search_list);
            waitFor(source + " list", () -> list.getAdapter().getItemCount() == 10);
        }
    }

    // S4, S6: a recycled row shows only its new item: no earlier date, and not the earlier item's
    // image when that arrives late.
    @Test
    public void s4s6RecycledRowShowsOnlyItsNewItem() {
        // Item 0 has a date and an image that comes late; item 1 has no date and an image already
        // in the cache.
        SearchBean.SearchList dated = new SearchBean.SearchList();
        SearchBean.SearchList undated = new SearchBean.SearchList();
        dated.last_update = "2024-01-01 10:00:00";
        // A unique file name keeps this image out of the cache, so it is still loading when the
        // row is rebound.
        dated.image = "https://" + lateImage();
        undated.image = "https://" + KURTA_BLUE_IMAGE;
        View row = rebindBeforeImageArrives(new SearchAdapter(Arrays.asList(dated, undated)), dated.image);
        // The row now shows item 1, which has no date, so the date view must be hidden rather than
        // keep item 0's date.
        assertEquals(View.GONE, row.findViewById(R.id.last_updated).getVisibility());

        // The same rebinding is run through ProductListadapter, which is checked only for the
        // image.
        ProductList first = new ProductList();
        ProductList second = new ProductList();
        first.image = lateImage();
        second.image = KURTA_BLUE_IMAGE;
        rebindBeforeImageArrives(new ProductListadapter(app, new ArrayList<>(Arrays.asList(first, second))),
                "https://" + first.image);
    }

    /**
     * Each call gives a new name, so Volley has never cached or fetched it.
     */
    private static String lateImage() {
        return "cdn.marketplace.example/images/" + TestSupport.unique("p") + ".png";
    }

    /** Binds a row to item 0, whose image is still on its way, then to item 1, whose image is cached. */
    @SuppressWarnings("unchecked")
    private View rebindBeforeImageArrives(RecyclerView.Adapter adapter, String lateImage) {
        // Warming this loader's cache with the kurta image lets binding item 1 show that image
        // without waiting.
        ImageLoader images = VolleySingleton.getInstance(app).getImageLoader();
        // Set on each response: false for an immediate response without a bitmap, true once a
        // bitmap is delivered.
        boolean[] loaded = {false};
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                loaded[0] = response.getBitmap() != null;
            }

            public void onErrorResponse(VolleyError error) {
            }
        };
        // The first fetch fills the cache; waitFor returns once the bitmap is in.
        images.get("https://" + KURTA_BLUE_IMAGE, listener);
        waitFor("cached image", () -> loaded[0]);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), 0);
        // Binding item 0 starts the fetch of the late image.
        adapter.onBindViewHolder(holder, 0);
        // A not-yet-cached URL first gets an immediate response with no bitmap, which resets
        // loaded to false. Volley's ImageLoader also joins requests for the same URL, so this
        // response arrives together with the adapter's.
        images.get(lateImage, listener);
        // The row is reused for item 1 before item 0's image has come back.
        adapter.onBindViewHolder(holder, 1);
        waitFor("late image", () -> loaded[0]);
        // Even after the late image has been delivered, the row still shows item 1's kurta image,
        // not item 0's.
        assertEquals(KURTA_BLUE, pixel(holder.itemView));
        return holder.itemView;
    }

    /**
     * Opens SearchScreen directly with the given source and query extras, without going through
     * the home screen.
     */
    private SearchScreen searchScreen(String source, String query) {
        Intent intent = new Intent(app, SearchScreen.class).putExtra("source", source).putExtra("query", query);
        return Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
    }

    /** Waits like TestSupport.waitFor, moving the clock on for Volley's delayed image delivery. */
    private static void waitFor(String what, BooleanSupplier condition) {
        TestSupport.waitFor(what, () -> {
            // Each poll moves the main looper's clock on by 100 ms and runs whatever has become
            // due, then evaluates the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int pixel(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.product_img)).getDrawable();
        // A placeholder or an empty view has no BitmapDrawable, and then there is no bitmap to
        // read.
        Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
        // 0 stands for "no image" and never equals KURTA_BLUE, whose alpha byte is ff.
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    private static String text(View parent, int id) {
        // Reads the text of the TextView with the given id inside parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
