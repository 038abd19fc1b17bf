package com.soldelor.sdk.pojo;

/**
 * Consumer part of the server's Data; nothing in the app reads its content.
 */
public class Consumer {

}
