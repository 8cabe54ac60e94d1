/*
 * Holds a bank's numeric id and its name; id is 0 and the name is null until the setters run.
 */
package com.quariro.amany.target.model;

public class Bank {
    private int id;
    private String bankName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
