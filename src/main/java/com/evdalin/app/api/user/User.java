/*
 * Gson-filled account record decoded by login, user info and avatar upload.
 */
package com.evdalin.app.api.user;

/**
 * Every field is a string, total_funds included, so the balance needs parsing before any
 * arithmetic.
 */
public class User {
    private String id;
    private String token;
    private String nick;
    private String total_funds;
    private String pic_o;
    private String pic_b;
    private String pic_m;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNick() {
        return nick;
    }

    public String getTotal_funds() {
        return total_funds;
    }

    public String getPic_o() {
        return pic_o;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_m() {
        return pic_m;
    }
}
