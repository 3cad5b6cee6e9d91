/*
 * Gson-filled district, one of a Tree's children, mapped by JSON key.
 */
package com.evdalin.app.api.repairs;

/**
 * A district.
 */
public class Parents {
    private String id;
    private String region_name;

    public String getId() {
        return id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
