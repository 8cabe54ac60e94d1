/*
 * Holds one inquiry result: status and message texts, four amounts as boxed Double, several
 * indicators and identifiers as String, and a nested Obj of request details. Every member is a
 * plain getter and setter pair. toString joins all twelve fields and prints Obj through its own
 * toString.
 */
package com.quariro.amany.target.model.ChargeCards.InquiryCards;

public class InquiryCards {
    private String Response;
    /**
     * The Double fields stay null until set. Unboxing a null one into a double, as in arithmetic
     * or assignment to a primitive, throws NullPointerException.
     */
    private Double ServiceCost;
    private String Message;
    /**
     * WillBeDeducted, InvoiceIsPending and BalancePayable are kept as text, so any check on them
     * is a string comparison, not a boolean or numeric test.
     */
    private String WillBeDeducted;
    private Obj Obj;
    private String InvoiceIsPending;
    private Double Commission;
    private Double AmountInServiceProvider;
    private String LasttCredit;
    private String NewServiceId;
    private String BalancePayable;
    private Double EndUserPay;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public Double getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(Double serviceCost) {
        ServiceCost = serviceCost;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getWillBeDeducted() {
        return WillBeDeducted;
    }

    public void setWillBeDeducted(String willBeDeducted) {
        WillBeDeducted = willBeDeducted;
    }

    /**
     * Returns the stored Obj reference itself, not a copy, so changes made through it also show in
     * this object.
     */
    public com.quariro.amany.target.model.ChargeCards.InquiryCards.Obj getObj() {
        return Obj;
    }

    public void setObj(com.quariro.amany.target.model.ChargeCards.InquiryCards.Obj obj) {
        Obj = obj;
    }

    public String getInvoiceIsPending() {
        return InvoiceIsPending;
    }

    public void setInvoiceIsPending(String invoiceIsPending) {
        InvoiceIsPending = invoiceIsPending;
    }

    public Double getCommission() {
        return Commission;
    }

    public void setCommission(Double commission) {
        Commission = commission;
    }

    public Double getAmountInServiceProvider() {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider(Double amountInServiceProvider) {
        AmountInServiceProvider = amountInServiceProvider;
    }

    public String getLasttCredit() {
        return LasttCredit;
    }

    public void setLasttCredit(String lasttCredit) {
        LasttCredit = lasttCredit;
    }

    public String getNewServiceId() {
        return NewServiceId;
    }

    public void setNewServiceId(String newServiceId) {
        NewServiceId = newServiceId;
    }

    public String getBalancePayable() {
        return BalancePayable;
    }

    public void setBalancePayable(String balancePayable) {
        BalancePayable = balancePayable;
    }

    public Double getEndUserPay() {
        return EndUserPay;
    }

    public void setEndUserPay(Double endUserPay) {
        EndUserPay = endUserPay;
    }

    @Override
    public String toString()
    {
        // Doubles print in Double.toString form, so a ServiceCost of 10 shows as 10.0 and 12.5 as
        // 12.5. A null Obj or amount prints as null.
        return "ClassPojo [Response = "+Response+", ServiceCost = "+ServiceCost+", Message = "+Message+", WillBeDeducted = "+WillBeDeducted+", Obj = "+Obj+", InvoiceIsPending = "+InvoiceIsPending+", Commission = "+Commission+", AmountInServiceProvider = "+AmountInServiceProvider+", LasttCredit = "+LasttCredit+", NewServiceId = "+NewServiceId+", BalancePayable = "+BalancePayable+", EndUserPay = "+EndUserPay+"]";
    }
}
