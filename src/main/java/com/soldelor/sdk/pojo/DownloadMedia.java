package com.soldelor.sdk.pojo;

/**
 * Element type of Initiator's download queue; nothing in the app fills that queue yet.
 */
public class DownloadMedia {

}
