/*
 * Holds a centre's name, number and credit as plain settable fields. Number and credit are ints,
 * so credit is kept in whole units, and both read 0 until set.
 */
package com.quariro.amany.target.model;

public class credit_agent {
    private String centerName;
    private int centerNumber;
    private int creadit;

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public void setCenterNumber(int centerNumber) {
        this.centerNumber = centerNumber;
    }

    public void setCreadit(int creadit) {
        this.creadit = creadit;
    }

    public String getCenterName() {
        return centerName;
    }

    public int getCenterNumber() {
        return centerNumber;
    }

    public int getCreadit() {
        return creadit;
    }
}
