/*
 * Holds one server reply: a status code, its message text and the typed payload.
 */
package com.eldara.base.http;

/** The server's reply envelope: code 200 is success, any other code carries msg. */
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    /**
     * Leaves code at 0 and msg and data null; the class has no setters.
     */
    public HttpData() {
    }

    /** A failure reply. */
    public HttpData(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
