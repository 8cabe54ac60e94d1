/*
 * Holds a name and a value; name has a setter but no getter, so only value can be read back.
 */
package com.quariro.amany.target.model;

public class Packages {
    private String name;
    private String value;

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
