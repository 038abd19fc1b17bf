package com.soldelor.sdk.pojo;

import java.io.Serializable;

/**
 * Product shared in a "2-6" message, parsed from the message text. Serializable because it sits
 * in ConversationItem, which travels as an Intent extra.
 */
public class Product implements Serializable {

	private String product_id;

	private String product_name;

	private String product_image;

	/**
	 * Prices and rating stay text as they arrive; parse them yourself and handle null or
	 * non-numeric values.
	 */
	private String product_price;

	private String product_discounted_price;

	private String rating;

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_image() {
		return product_image;
	}

	public String getProduct_price() {
		return product_price;
	}

	public String getProduct_discounted_price() {
		return product_discounted_price;
	}

	public String getRating() {
		return rating;
	}

}
