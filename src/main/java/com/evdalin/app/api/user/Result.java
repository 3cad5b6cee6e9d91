package com.evdalin.app.api.user;

/**
 * The server's answer: code "0" is success, "1006" an invalid token; data holds the payload.
 */
public class Result<T> {
    private String code;
    private String message;
    private T data;

    public boolean ok() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
