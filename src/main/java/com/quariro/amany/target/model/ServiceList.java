/*
 * Holds an amount, a value and a key as strings; key has a setter but no getter, so it cannot be
 * read back here.
 */
package com.quariro.amany.target.model;

public class ServiceList {
    private String amount;
    private String value;
    private String key;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
