/*
 * Holds three strings. id has only a setter, so readers of a Notification get at address and
 * description only.
 */
package com.quariro.amany.target.model;

/**
 * Read by Gson from the FCM "message" payload and filled from SQLite; address holds the title.
 */
public class Notification {
    private String id;
    private String address;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
