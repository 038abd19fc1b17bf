package com.veldania.pojo;

/**
 * A group row of the side menu: title, icon drawable and the page it opens.
 */
public class NavItem {
    private String title;
    private int icon;
    private String url;

    /**
     * There are no setters, so changing a row means building a new item.
     */
    public NavItem(String title, int icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
