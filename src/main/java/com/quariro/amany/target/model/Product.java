/*
 * Describes a product: code, name, description, image URL and price, all kept as strings with
 * getters and setters and no validation.
 */
package com.quariro.amany.target.model;

public class Product {
    private String code;
    private String description;
    private String imgUrl;
    private String name;
    /**
     * price is text, so it is shown as given, and any calculation must parse it first.
     */
    private String price;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
