/*
 * Gson holder for the data object, whose version key nests the Version.
 */
package com.evdalin.app.api.version;

public class Versions {
    private Version version;

    public Version getVersion() {
        return version;
    }
}
