package net.elrorix.android.model;

/**
 * A phone contact: its display name, the name parts when known, and a phone number.
 */
public class Contact {
    public final String name;
    public final String givenName;
    public final String middleName;
    public final String familyName;
    public final String number;

    public Contact(String name, String givenName, String middleName, String familyName, String number) {
        this.name = name;
        this.givenName = givenName;
        this.middleName = middleName;
        this.familyName = familyName;
        this.number = number;
    }
}
