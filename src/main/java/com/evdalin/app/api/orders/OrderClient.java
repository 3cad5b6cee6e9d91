package com.evdalin.app.api.orders;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.lang.reflect.Type;

@EBean
public class OrderClient extends ApiClient {

    private static final Type RESULT_ORDERS = new TypeToken<Result<Query<Order>>>() {
    }.getType();

    /**
     * The user's orders of one status, a page of size rows.
     */
    public Result<Query<Order>> getAllOrderMessage(String token, String status, String page, String size) {
        return post("/orders", RESULT_ORDERS, "token", token, "status", status, "page", page, "size", size);
    }

    /**
     * The user's orders of one kind and status, the nearest deadline first.
     */
    public Result<Query<Order>> getDeadline(String token, String kind, String status, String page, String size) {
        return post("/orders/deadline", RESULT_ORDERS, "token", token, "kind", kind, "status", status,
                "page", page, "size", size);
    }
}
