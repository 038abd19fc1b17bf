package com.veldania.seller;

public interface UpdateChat {
    public void enableChat(String errorMsg);
}
