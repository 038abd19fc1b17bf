package com.veldania.pojo;

/**
 * A child row of the side menu. A status of 1 or 3 marks the Enable / Disable Chat toggle,
 * 0 a page link.
 */
public class SubMenuVo {
    private String title;
    private String url;
    private int status;

    /**
     * This form leaves status 0, so the row is a page link rather than the chat toggle.
     */
    public SubMenuVo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public SubMenuVo(String title, String url, int status) {
        this.title = title;
        this.url = url;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
