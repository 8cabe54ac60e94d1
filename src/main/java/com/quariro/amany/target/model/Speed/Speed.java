/*
 * Wraps an array of Data entries together with Response and Message texts, exposed through plain
 * getters and setters.
 */
package com.quariro.amany.target.model.Speed;

public class Speed {

    private Data[] Data;
    private String Response;
    private String Message;

    /**
     * Returns the stored array itself, so writing into it changes this object. It is null until
     * setData is called.
     */
    public Data[] getData() {
        return Data;
    }

    public void setData(Data[] data) {
        Data = data;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "ClassPojo [Data = " + Data + ", Response = " + Response + "]";
    }
}
