package com.veldania.pojo;

/**
 * A notification; created_at is in seconds since the epoch.
 */
public class NotificationList {
    public String title;
    public String push_message;
    /**
     * Text in seconds: parse it and multiply by 1000 before building a java.util.Date.
     */
    public String created_at;
}
