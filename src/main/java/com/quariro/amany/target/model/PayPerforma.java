/*
 * Read-only Response and Message pair; either getter returns null when the reply omits that key.
 */
package com.quariro.amany.target.model;

/**
 * Gson body of Api.payPerforma; field names are the JSON keys.
 */
public class PayPerforma {
    private String Response;
    private String Message;

    public String getResponse() {
        return Response;
    }

    public String getMessage() {
        return Message;
    }
}
