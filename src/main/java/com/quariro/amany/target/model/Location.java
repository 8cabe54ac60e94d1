package com.quariro.amany.target.model;

/**
 * A point sent by the server; the callers only create it and keep the coordinates elsewhere.
 */
public class Location {
}
