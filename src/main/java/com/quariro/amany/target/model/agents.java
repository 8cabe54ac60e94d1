/*
 * Read-only holder of one name string; the class itself never assigns it.
 */
package com.quariro.amany.target.model;

public class agents {
    private String namen;

    public String getNamen() {
        return namen;
    }
}
