package com.evdalin.app.api.repairs;

import java.util.List;

/**
 * An answer whose data is a list; code "0" is success.
 */
public class ResultDate<T> {
    private String code;
    private String message;
    private List<T> data;

    public boolean ok() {
        return "0".equals(code);
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
