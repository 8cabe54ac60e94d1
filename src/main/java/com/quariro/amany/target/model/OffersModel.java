/*
 * Holds one offer's title, details and image as strings, with getters and setters and no checks,
 * so any of them may be null.
 */
package com.quariro.amany.target.model;

public class OffersModel {
    private String details;
    private String image;
    private String title;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
