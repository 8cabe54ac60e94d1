package com.quariro.amany.target.model.subscription;

/**
 * Declared as a field in frg_Add_subscription and never used; the provider list is read into Data.
 */
public class Subscription {
}
