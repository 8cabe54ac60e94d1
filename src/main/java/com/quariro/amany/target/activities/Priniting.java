package com.quariro.amany.target.activities;

/**
 * Held as a field by the card and air charge screens, which only create it; no member is used.
 */
public class Priniting {
}
