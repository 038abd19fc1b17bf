/*
 * Setter-only request body for the status change. Each of the four fields stays null until its
 * setter is called and is read only when the object is serialized.
 */
package com.veldania.pojo;

/**
 * Body of the chat status change.
 */
public class SellerAppData {
    private String hb_id;
    private String status_to;
    private String client;
    private String source;

    public void setHb_id(String hb_id) {
        this.hb_id = hb_id;
    }

    public void setStatus_to(String status_to) {
        this.status_to = status_to;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
