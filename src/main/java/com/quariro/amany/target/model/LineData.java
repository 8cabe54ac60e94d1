/*
 * Holds id, companyType and number; only id has a getter, so the other two can be read back only
 * by reflection, for example Gson.
 */
package com.quariro.amany.target.model;

public class LineData {
    private String id;
    private String companyType;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
