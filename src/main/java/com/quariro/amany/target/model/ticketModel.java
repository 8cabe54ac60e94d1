/*
 * Holds one ticket's date, description and title as plain strings with getters and setters.
 * Nothing is validated, and any field not set stays null.
 */
package com.quariro.amany.target.model;

public class ticketModel {
    private String date;
    private String description;
    private String title;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
