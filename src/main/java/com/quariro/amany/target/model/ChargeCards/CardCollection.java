/*
 * Holds one card result as seven text fields. Each field is read and written only through its own
 * getter and setter, with no checks or conversion. PayCards keeps a list of these, and its
 * toString prints each entry through the toString defined here.
 */
package com.quariro.amany.target.model.ChargeCards;

public class CardCollection {
    private String Response;

    private String ChargeCode;

    /**
     * NumberOfCount is kept as text, so any arithmetic needs parsing first. For example,
     * Integer.parseInt("3") gives 3, while null or non-digit text throws NumberFormatException.
     */
    private String NumberOfCount;

    private String Message;

    private String CardSerial;

    private String OperationNumber;

    private String InvoiceId;

    public String getResponse ()
    {
        return Response;
    }

    /**
     * Each setter parameter has the same name as its field, so this. is what makes the assignment
     * reach the field; without it the parameter would just be assigned to itself.
     */
    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getChargeCode ()
    {
        return ChargeCode;
    }

    public void setChargeCode (String ChargeCode)
    {
        this.ChargeCode = ChargeCode;
    }

    public String getNumberOfCount ()
    {
        return NumberOfCount;
    }

    public void setNumberOfCount (String NumberOfCount)
    {
        this.NumberOfCount = NumberOfCount;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getCardSerial ()
    {
        return CardSerial;
    }

    public void setCardSerial (String CardSerial)
    {
        this.CardSerial = CardSerial;
    }

    public String getOperationNumber ()
    {
        return OperationNumber;
    }

    public void setOperationNumber (String OperationNumber)
    {
        this.OperationNumber = OperationNumber;
    }

    public String getInvoiceId ()
    {
        return InvoiceId;
    }

    public void setInvoiceId (String InvoiceId)
    {
        this.InvoiceId = InvoiceId;
    }

    @Override
    public String toString()
    {
        // Unset fields print as null; for example, with only ChargeCode set to 5 the output starts
        // ClassPojo [Response = null, ChargeCode = 5, NumberOfCount = null.
        return "ClassPojo [Response = "+Response+", ChargeCode = "+ChargeCode+", NumberOfCount = "+NumberOfCount+", Message = "+Message+", CardSerial = "+CardSerial+", OperationNumber = "+OperationNumber+", InvoiceId = "+InvoiceId+"]";
    }
}
