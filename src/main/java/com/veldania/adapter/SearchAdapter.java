/*
 * Lists product search results in item_search rows: name, price, quantity, product code, a
 * cash-on-delivery flag, an optional last-update line and a remote image. Results are appended
 * page by page through addToSearchList into the list passed to the constructor. Images come from
 * the shared Volley ImageLoader, and a failed load falls back to a fixed placeholder image fetched
 * the same way. Tapping the row's layout passes its SearchBean.SearchList to the registered
 * Searchclicklisners, when one is set.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.pojo.SearchBean;
import com.veldania.seller.R;
import com.veldania.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<SearchBean.SearchList> searchlist = new ArrayList<>();
    Context context;
    public Searchclicklisners searchclick;

    public SearchAdapter(List<SearchBean.SearchList> searchlist) {
        // Kept by reference, so addToSearchList grows the caller's list; it must be mutable and
        // non-null.
        this.searchlist = searchlist;
    }

    public void addToSearchList(List<SearchBean.SearchList> searchBeanList) {
        searchlist.addAll(searchBeanList);
        notifyDataSetChanged();
    }

    public void setOnItemclicklisners(Searchclicklisners searchclicklisners) {
        searchclick = searchclicklisners;
    }

    @Override
    public int getItemCount() {
        return searchlist.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is kept and is also used later by loadDefaultImage, so that
        // method relies on at least one row having been created.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchBean.SearchList searchBean = searchlist.get(position);
        final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
        searchViewHolder.productName.setText(searchBean.product);
        searchViewHolder.productPrice.setText(searchBean.price);
        searchViewHolder.productquantity.setText(searchBean.quantity);
        // The product id follows a fixed label; for example, id 123 gives "Product Code :123".
        searchViewHolder.productcode.setText("Product Code :" + searchBean.product_id);
        // The literal comes first so a null is_cod reads as NO instead of throwing; "y" and "Y"
        // both give YES.
        if ("Y".equalsIgnoreCase(searchBean.is_cod)) {
            searchViewHolder.cod.setText("YES");
        } else {
            searchViewHolder.cod.setText("NO");
        }
        // The date is shown only when last_update is non-null.
        if (searchBean.last_update != null) {
            // Both branches set visibility because holders are reused: a row that hid the line for
            // one item must show it again for the next.
            searchViewHolder.lastUpdated.setVisibility(View.VISIBLE);
            searchViewHolder.lastUpdated.setText("Last Updated on :" + searchBean.last_update);
        } else {
            searchViewHolder.lastUpdated.setVisibility(View.GONE);
        }
        // The request of the row's earlier item is cancelled, so its image cannot land on this one.
        if (searchViewHolder.imageRequest != null) {
            searchViewHolder.imageRequest.cancelRequest();
        }
        searchViewHolder.imageRequest = VolleySingleton.getInstance(context).getImageLoader().get(searchBean.image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Loads the placeholder into the same view as a separate request.
                loadDefaultImage(searchViewHolder.productImg);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                searchViewHolder.productImg.setImageBitmap(response.getBitmap());
            }
        });
        // The click is bound to the inner layout rather than itemView, and a fresh listener
        // captures this position's item on every bind.
        searchViewHolder.searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchclick != null) {
                    searchclick.onSearchItemClick(searchBean);
                }
            }
        });
    }

    /**
     * Fetches the placeholder image through the same loader; if that fetch fails too, the view is
     * left as it was.
     */
    public void loadDefaultImage(final ImageView imageView) {
        VolleySingleton.getInstance(context).getImageLoader().get("https://cdn.marketplace.example/images/no_image.gif", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productPrice, productquantity, productcode, cod, lastUpdated;
        ImageView productImg;
        LinearLayout searchlayout;
        /**
         * The pending image request of the item last bound here, cancelled at the start of the
         * next bind.
         */
        ImageLoader.ImageContainer imageRequest;

        public SearchViewHolder(View itemview, Context context) {
            super(itemview);
            productName = (TextView) itemview.findViewById(R.id.product_name);
            productPrice = (TextView) itemview.findViewById(R.id.product_price);
            productquantity = (TextView) itemview.findViewById(R.id.quantity);
            productcode = (TextView) itemview.findViewById(R.id.product_code);
            cod = (TextView) itemview.findViewById(R.id.cod_available);
            lastUpdated = (TextView) itemview.findViewById(R.id.last_updated);
            productImg = (ImageView) itemview.findViewById(R.id.product_img);
            searchlayout = (LinearLayout) itemview.findViewById(R.id.search_layout);
        }
    }

    public interface Searchclicklisners {
        public void onSearchItemClick(SearchBean.SearchList searchItem);
    }
}
