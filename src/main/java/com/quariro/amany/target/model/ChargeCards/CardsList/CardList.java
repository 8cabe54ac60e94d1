/*
 * Gson fills the capitalised fields directly by name; with no setters, the pair cannot be changed
 * after parsing.
 */
package com.quariro.amany.target.model.ChargeCards.CardsList;

/**
 * One entry of the Gson list ChargeCards.CardList: Key is the card value, Value its cType.
 */
public class CardList {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
