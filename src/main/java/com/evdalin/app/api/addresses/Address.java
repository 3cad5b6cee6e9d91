/*
 * Gson fills these private fields straight from the JSON keys of each entry in the /addresses
 * list, so renaming a field breaks that mapping; nothing here ever sets them.
 */
package com.evdalin.app.api.addresses;

/**
 * A service address; city and region are names.
 */
public class Address {
    private String id;
    private String contact;
    private String mobile;
    private String city;
    private String region;
    private String address;

    public String getId() {
        return id;
    }

    public String getContact() {
        return contact;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }
}
