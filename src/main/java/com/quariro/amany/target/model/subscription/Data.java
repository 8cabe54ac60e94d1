/*
 * Holds a service provider's id, name and notes as strings with plain accessors. The id is kept as
 * text, not as a number, and every field starts null.
 */
package com.quariro.amany.target.model.subscription;

/**
 * One service provider of GET /api/GetServicesProvider; not model.Speed.Data.
 */
public class Data {
    private String id;
    private String name;
    private String notes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
