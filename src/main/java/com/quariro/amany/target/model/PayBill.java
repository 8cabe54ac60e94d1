/*
 * Read-only reply: with no setters, Gson fills the capitalised fields, and each getter returns
 * null for a key the reply lacks.
 */
package com.quariro.amany.target.model;

/**
 * Gson body of Api.payBill; field names are the JSON keys.
 */
public class PayBill {
    private String Response;
    private String InvoiceId;
    private String Message;

    public String getResponse() {
        return Response;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public String getMessage() {
        return Message;
    }
}
