package com.evdalin.app.api.repairs;

import java.util.List;

/**
 * A city with its districts as children.
 */
public class Tree {
    private String id;
    private List<Parents> children;

    public String getId() {
        return id;
    }

    public List<Parents> getChildren() {
        return children;
    }
}
