/*
 * One immutable grid item; the fields are package-private, so other classes in this package can
 * still change them directly.
 */
package com.quariro.amany.target.model;

/**
 * One category of the Home grid: its title and its picture.
 */
public class HomeModel {

    String text;
    int drawable;

    public HomeModel(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
