/*
 * Holds key, value and sfid as strings; sfid is set through setSFID and has no getter, so it
 * cannot be read back here.
 */
package com.quariro.amany.target.model;

public class UniversityModel {
    private String key;
    private String value;
    private String sfid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSFID(String sfid) {
        this.sfid = sfid;
    }
}
