package com.veldania.pojo;

/**
 * A product of the product list; image comes without a scheme.
 */
public class ProductList {
    public String product_id;
    public String product_name;
    /**
     * Stored as received; add a scheme before loading it.
     */
    public String image;
}
