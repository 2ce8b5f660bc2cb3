package com.peldadex.lotus.model;

/**
 * Generic response envelope with a status code, a message and a typed payload. The two-argument
 * constructor leaves data null.
 */
public class Data<T> {
    public int code;
    public String msg;
    public T data;

    public Data() {
    }

    public Data(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
