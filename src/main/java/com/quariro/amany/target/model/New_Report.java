/*
 * One row of a transaction report: amount, commission, netBefore and netAfter, notes, credit id,
 * time and type. Every value is kept as a String, so formatting and arithmetic are left to
 * callers.
 */
package com.quariro.amany.target.model;

public class New_Report {
    /**
     * These are text, so comparing or summing them needs parsing, and a null or non-numeric value
     * makes that parse fail.
     */
    private String amount;
    private String commission;
    private String netAfter;
    private String netBefore;
    private String notes;
    private String resellerCreditId;
    private String time;
    private String type;
    private String cardOperationNumber;
    private String invoiceId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getNetAfter() {
        return netAfter;
    }

    public void setNetAfter(String netAfter) {
        this.netAfter = netAfter;
    }

    public String getNetBefore() {
        return netBefore;
    }

    public void setNetBefore(String netBefore) {
        this.netBefore = netBefore;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getResellerCreditId() {
        return resellerCreditId;
    }

    public void setResellerCreditId(String resellerCreditId) {
        this.resellerCreditId = resellerCreditId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * cardOperationNumber and invoiceId have setters only, so code holding a New_Report cannot
     * read them through this class.
     */
    public void setCardOperationNumber(String cardOperationNumber) {
        this.cardOperationNumber = cardOperationNumber;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }
}
