/*
 * One returned-report entry: action date, amount, note, status, commission and customer name, all
 * as strings.
 */
package com.quariro.amany.target.model;

public class ReturnedReport {
    private String actionDate;
    private String amount;
    private String note;
    private String status;
    /**
     * commission and customerName have setters but no getters, so only reflection-based readers
     * such as Gson can read them back.
     */
    private String commission;
    private String customerName;

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    /**
     * amount is text; parsing it for totals fails on null or non-numeric input.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
