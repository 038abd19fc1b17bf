/*
 * Read-only record filled by JSON parsing, with no setters and no constructor. Each field keeps
 * the value from the portal's JSON, or null when that key is absent.
 */
package com.veldania.pojo;

/**
 * Merchant data the portal hands over through KitKatWebview.getChatcredentialResp.
 */
public class UserVo {
    /**
     * The field names are the JSON keys and mix styles (m_id, hb_id, companyName), so each one
     * must match the portal's spelling exactly or it stays null.
     */
    private String m_id;
    private String name;
    private String lastname;
    private String email;
    private String companyName;
    private String companyUrl;
    private String logo;
    /**
     * chat_status is kept as a string, not a number, so callers compare it as text.
     */
    private String chat_status;
    private String hb_id;
    private String vendor_id;

    public String getM_id() {
        return m_id;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getChat_status() {
        return chat_status;
    }

    public String getHb_id() {
        return hb_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }
}
