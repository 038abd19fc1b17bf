/*
 * Setter-only request body. Nothing in the class reads the fields back, so they reach the server
 * only when the object is serialized, and a field whose setter is never called stays null.
 */
package com.veldania.pojo;

/**
 * Body of the create and update merchant calls; Gson leaves out the fields not set.
 */
public class CreateMerchantData {
    private String vendorKey;
    private String fName;
    private String lName;
    private String mName;
    private String mId;
    /**
     * Gson writes each field under its own name, so renaming a field such as hb_id or company_id
     * changes the key sent in the request.
     */
    private String hb_id;
    private String source;
    private String company_id;

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setHb_id(String hb_id) {
        this.hb_id = hb_id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }
}
