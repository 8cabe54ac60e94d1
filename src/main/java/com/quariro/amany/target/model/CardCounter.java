/*
 * Holds the result of a card charge operation as strings: the serial, the charge code, the
 * operation id and number, and the total. Any arithmetic on the amounts needs parsing by the
 * caller.
 */
package com.quariro.amany.target.model;

public class CardCounter {
    private String cardSerial;
    private String chargeCode;
    private String operationID;
    private String operationNumber;
    /**
     * totalAmount is text, so a null or non-numeric value fails when a caller parses it.
     */
    private String totalAmount;
    /**
     * These four fields have setters but no getters here, so they can be read back only by
     * reflection, for example when Gson serialises the object.
     */
    private String message;
    private String numberOfCount;
    private String response;
    private String serviceCost;

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public String getOperationNumber() {
        return operationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNumberOfCount(String numberOfCount) {
        this.numberOfCount = numberOfCount;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setServiceCost(String serviceCost) {
        this.serviceCost = serviceCost;
    }
}
