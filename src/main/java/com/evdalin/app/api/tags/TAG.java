package com.evdalin.app.api.tags;

/**
 * A repair item to pick.
 */
public class TAG {
    private String tag;

    public String getTag() {
        return tag;
    }
}
