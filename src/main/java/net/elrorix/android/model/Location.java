package net.elrorix.android.model;

/**
 * A place offered by the location search (city, state, postal code and its center).
 */
public class Location {
    public String city;
    public String state;
    public String stateCode;
    public String country;
    public String countryCode;
    public String zip;
    public int weight;
    public double latitude;
    public double longitude;
}
