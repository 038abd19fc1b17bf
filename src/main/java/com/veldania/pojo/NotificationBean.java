package com.veldania.pojo;

import java.util.List;

/**
 * One page of the merchant's notifications.
 */
public class NotificationBean {
    /**
     * Public fields match the JSON keys; a key missing from the answer leaves its field null.
     */
    public List<NotificationList> data;
    public Extra extra;

    public static class Extra {
        public String next;
    }
}
