package com.quariro.amany.target.model;

/**
 * Constants printed on every receipt.
 */
public class Info {

    // customer-service phone printed at the foot of each receipt
    public static String phone_print = "19000";
}
