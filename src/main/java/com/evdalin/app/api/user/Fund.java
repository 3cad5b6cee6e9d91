package com.evdalin.app.api.user;

/**
 * A recharge: the payment page to open.
 */
public class Fund {
    private String url;

    public String getUrl() {
        return url;
    }
}
