/*
 * Immutable record of one contact: the constructor sets every field once and the class only reads
 * them afterwards, so a changed contact needs a new object.
 */
package com.quariro.amany.target.model;

/**
 * One phone contact, built by add_contact from ContactsContract and shown by Contact_Adapter.
 */
public class Contact_Model {
    /**
     * The id is kept as text, so two contacts compare by string equality on it.
     */
    private String contactId;
    private String contactName;
    private String contactNumber;
    private String contactEmail;
    private String contactPhoto;
    private String contactOtherDetails;

    /**
     * Arguments are stored exactly as given, with no checks, so any of them may be null and every
     * getter can return null.
     */
    public Contact_Model(String contactId, String contactName, String contactNumber,
                         String contactEmail, String contactPhoto, String contactOtherDetails) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactEmail = contactEmail;
        this.contactPhoto = contactPhoto;
        this.contactOtherDetails = contactOtherDetails;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }

    public String getContactOtherDetails() {
        return contactOtherDetails;
    }
}
