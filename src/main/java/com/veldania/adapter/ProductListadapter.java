/*
 * Binds ProductList entries to item_product rows that show a name and an image fetched through the
 * shared Volley ImageLoader. setProductArr swaps the whole list, while addItems appends to the
 * current one, and both redraw all rows. Each holder remembers its pending image request so that
 * rebinding the row cancels that request before starting the next one.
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
import com.soldelor.chat.R;
import com.veldania.pojo.ProductList;
import com.veldania.utils.VolleySingleton;

import java.util.ArrayList;

public class ProductListadapter extends RecyclerView.Adapter<ProductListadapter.ProductViewHolder> {
	/**
	 * Held by reference; addItems appends into this same list, so it must be mutable and non-null.
	 */
	private ArrayList<ProductList> productList;
	private Context ctx;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public ProductListadapter(final Context ctx, ArrayList<ProductList> productList) {
		this.ctx = ctx;
		this.productList = productList;
		inflater = LayoutInflater.from(ctx);
	}

	public void setProductArr(ArrayList<ProductList> productList) {
		// Replaces the list reference; the passed list is not copied.
		this.productList = productList;
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<ProductList> productlist) {
		productList.addAll(productlist);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return productList.size();
	}

	@Override
	public void onBindViewHolder(final ProductViewHolder holder, int position) {
		final ProductList list = productList.get(position);
		holder.productName.setText(productList.get(position).product_name);

		// image must be non-null, since contains is called on it below.
		String imagePath = productList.get(position).image;
		// prefix a scheme only when the path has none
		if (!imagePath.contains("http://") && !imagePath.contains("https://")) {
			imagePath = "https://" + imagePath;
		}
		// Volley may call onResponse first with a cached or null bitmap, then again once the
		// download finishes.
		// The request of the row's earlier item is cancelled, so its image cannot land on this one.
		if (holder.imageRequest != null) {
			holder.imageRequest.cancelRequest();
		}
		holder.imageRequest = VolleySingleton.getInstance(ctx).getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// On a failed load the launcher drawable is set as the row image's background.
				holder.productImg.setBackgroundResource(R.drawable.ic_launcher);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A null bitmap on the first call leaves the view empty until the second call
				// brings the download.
				holder.productImg.setImageBitmap(response.getBitmap());
			}
		});
	}

	@Override
	public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = inflater.inflate(com.veldania.seller.R.layout.item_product, viewGroup, false);
		return new ProductViewHolder(v);
	}

	class ProductViewHolder extends RecyclerView.ViewHolder {
		TextView productName;
		ImageView productImg;
		LinearLayout mLinearLayout;
		/**
		 * The in-flight request of the item last bound to this holder, kept so the next bind can
		 * cancel it.
		 */
		ImageLoader.ImageContainer imageRequest;


		public ProductViewHolder(View view) {
			super(view);
			mLinearLayout = (LinearLayout) view.findViewById(com.veldania.seller.R.id.productlayout);
			productImg = (ImageView) view.findViewById(com.veldania.seller.R.id.product_img);
			productName = (TextView) view.findViewById(com.veldania.seller.R.id.product_name);
		}
	}


}
