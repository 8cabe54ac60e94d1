/*
 * Read-only date and title strings; nothing in the class assigns them.
 */
package com.quariro.amany.target.model;

public class notific_model {
    private String date;
    private String title;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
