/*
 * Declares a callback that receives a message for enabling chat.
 */
package com.veldania.lisners;

public interface UpdateChat {
    public void enableChat(String message);
}
