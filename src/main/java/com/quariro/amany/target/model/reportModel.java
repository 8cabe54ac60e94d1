/*
 * Holds one report row's date, net, notes and value as strings with plain getters and setters.
 * Every field stays null until set, and nothing is parsed or checked.
 */
package com.quariro.amany.target.model;

public class reportModel {
    private String date;
    private String net;
    private String notes;
    private String value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
