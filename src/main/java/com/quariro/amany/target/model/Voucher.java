/*
 * Holds one name and value pair with plain accessors. Both fields stay null until set, and being
 * Serializable lets a whole list of them be copied between screens.
 */
package com.quariro.amany.target.model;

import java.io.Serializable;

/**
 * Serializable: Internet_bills_inquire passes an ArrayList<Voucher> as an Intent extra.
 */
public class Voucher implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
