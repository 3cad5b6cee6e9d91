package com.evdalin.app.api.user;

import java.util.List;

/**
 * One page of a list answer.
 */
public class Query<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
