/*
 * Holds status and message texts, single-card identifiers, success and failure counts, and a list
 * of CardCollection entries. The fields have no access modifier, so other classes in this package,
 * CardCollection among them, can read or set them directly as well as through the getters and
 * setters. toString prints the list through each entry's own toString.
 */
package com.quariro.amany.target.model.ChargeCards;

import java.util.ArrayList;

public class PayCards {
    String Response;
    String ChargeCode;
    String CardSerial;
    String InvoiceId;
    String Message;
    String OperationNumber;
    /**
     * The list is stored and returned as the same reference, so adding to the result of
     * getCardCollection changes this object. It stays null until set.
     */
    ArrayList<CardCollection> CardCollection;
    /**
     * Both operation counts are text, so comparing or adding them needs parsing first. For
     * example, Integer.parseInt("2") gives 2, while null throws NumberFormatException.
     */
    String NumberOfUnSuccessfulOperations;
    String NumberOfSuccessfulOperations;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getChargeCode() {
        return ChargeCode;
    }

    public void setChargeCode(String chargeCode) {
        ChargeCode = chargeCode;
    }

    public String getCardSerial() {
        return CardSerial;
    }

    public void setCardSerial(String cardSerial) {
        CardSerial = cardSerial;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        InvoiceId = invoiceId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getOperationNumber() {
        return OperationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        OperationNumber = operationNumber;
    }

    public ArrayList<com.quariro.amany.target.model.ChargeCards.CardCollection> getCardCollection() {
        return CardCollection;
    }

    public void setCardCollection(ArrayList<com.quariro.amany.target.model.ChargeCards.CardCollection> cardCollection) {
        CardCollection = cardCollection;
    }

    public String getNumberOfUnSuccessfulOperations() {
        return NumberOfUnSuccessfulOperations;
    }

    public void setNumberOfUnSuccessfulOperations(String numberOfUnSuccessfulOperations) {
        NumberOfUnSuccessfulOperations = numberOfUnSuccessfulOperations;
    }

    public String getNumberOfSuccessfulOperations() {
        return NumberOfSuccessfulOperations;
    }

    public void setNumberOfSuccessfulOperations(String numberOfSuccessfulOperations) {
        NumberOfSuccessfulOperations = numberOfSuccessfulOperations;
    }

    @Override
    public String toString() {
        // String fields print in single quotes, but CardCollection is unquoted and rendered by
        // ArrayList.toString. For example, a one-entry list prints as CardCollection=[ClassPojo
        // [Response = ok, ...]], and a null list prints as CardCollection=null.
        return "PayCards{" +
                "Response='" + Response + '\'' +
                ", ChargeCode='" + ChargeCode + '\'' +
                ", CardSerial='" + CardSerial + '\'' +
                ", InvoiceId='" + InvoiceId + '\'' +
                ", Message='" + Message + '\'' +
                ", OperationNumber='" + OperationNumber + '\'' +
                ", CardCollection=" + CardCollection +
                ", NumberOfUnSuccessfulOperations='" + NumberOfUnSuccessfulOperations + '\'' +
                ", NumberOfSuccessfulOperations='" + NumberOfSuccessfulOperations + '\'' +
                '}';
    }
}
