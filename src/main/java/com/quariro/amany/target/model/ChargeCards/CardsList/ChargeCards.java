/*
 * Groups Response and Type texts with a list of CardList entries, exposed only through plain
 * getters and setters.
 */
package com.quariro.amany.target.model.ChargeCards.CardsList;

import java.util.ArrayList;

public class ChargeCards {
    private String Response;
    private String Type;
    private ArrayList<CardList> CardList;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }
    public String getType() {
        return Type;
    }
    public void setType(String type) {
        Type = type;
    }
    public ArrayList<CardList> getCardList() {
        return CardList;
    }
    public void setCardList(ArrayList<CardList> cardList) {
        CardList = cardList;
    }

    @Override
    public String toString()
    {
        // The list prints through ArrayList.toString, which calls each element's toString inside
        // square brackets; a null list prints as null.
        return "ClassPojo [Response = "+Response+", Type = "+Type+", CardList = "+CardList+"]";
    }
}
