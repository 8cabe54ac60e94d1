/*
 * Holds one report record as six text fields, each with a plain getter and setter; Report_Day
 * keeps an array of these.
 */
package com.quariro.amany.target.model.report_day;

public class Report {
    private String Notes;

    /**
     * Amount, Net and Time are all text, so totals or time ordering need parsing first. Any unset
     * field prints as null in toString.
     */
    private String Amount;

    private String Time;

    private String RecordId;

    private String Type;

    private String Net;

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String recordId) {
        RecordId = recordId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getNet() {
        return Net;
    }

    public void setNet(String net) {
        Net = net;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Notes = "+Notes+", Amount = "+Amount+", Time = "+Time+", RecordId = "+RecordId+", Type = "+Type+", Net = "+Net+"]";
    }
}
