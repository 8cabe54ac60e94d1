/*
 * Holds one package entry's identifier, name, price and notes as text, all through plain getters
 * and setters; Speed keeps an array of these.
 */
package com.quariro.amany.target.model.Speed;

public class Data {
    private String Id;
    private String Notes;
    /**
     * Price is text, so sums or numeric comparisons need parsing first, and a null price stays
     * null.
     */
    private String Price;
    private String ServicePackageName;

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getServicePackageName() {
        return ServicePackageName;
    }

    public void setServicePackageName(String servicePackageName) {
        ServicePackageName = servicePackageName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
