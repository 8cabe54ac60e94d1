/*
 * Holds one read-only status string filled by Gson; it stays null when the key is absent.
 */
package com.quariro.amany.target.model;

/**
 * Gson body of Api.convertCredit; the server sends the lower-case key "status".
 */
public class ModelConvertCredit {
    private String status;

    public String getStatus() {
        return status;
    }
}
