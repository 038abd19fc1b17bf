/*
 * Nested public fields mirror the answer's JSON shape: product rows sit one level down in
 * data.products, and extra.next is a separate string beside data.
 */
package com.veldania.pojo;

import java.util.List;

/**
 * One page of the product search answer.
 */
public class SearchBean {
    public SearchData data;
    public Extra extra;

    public static class SearchData {
        public List<SearchList> products;
    }

    public static class Extra {
        public String next;
    }

    public static class SearchList {
        public String product_id;
        public String product;
        /**
         * price, quantity and is_cod are kept as strings exactly as received, and nothing here
         * converts them.
         */
        public String price;
        public String quantity;
        public String is_cod;
        public String last_update;
        public String image;
    }
}
