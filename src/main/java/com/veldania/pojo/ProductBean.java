package com.veldania.pojo;

import java.util.ArrayList;

/**
 * Answer of the product list call.
 */
public class ProductBean {
    /**
     * data is null when the answer has no data key.
     */
    public ArrayList<ProductList> data;
}
