/*
 * Gson fills each row of OrderClient's Query pages from the JSON keys, which is why the fields and
 * getters keep the underscored names. Every value stays a string, so price needs parsing before
 * arithmetic and deadline before any time comparison.
 */
package com.evdalin.app.api.orders;

/**
 * An order; kind "2" is an on-site audit, "3" a repair. Deadline is "yyyy-MM-dd HH:mm:ss".
 */
public class Order {
    private String order_no;
    private String kind;
    private String price;
    private String contact_name;
    private String contact_phone;
    private String deadline;
    private String description;
    private String detail_url;

    public String getOrder_no() {
        return order_no;
    }

    public String getKind() {
        return kind;
    }

    public String getPrice() {
        return price;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail_url() {
        return detail_url;
    }
}
