package com.example.administrator.bluetest.fvblue.http;

import java.io.IOException;

/**
 * A failed request: the HTTP status (-3 once handed to the callback), the answer's body, and the
 * "action" of the request it belongs to; its message tells all three.
 */
public class HttpException extends Exception {
    private int code;
    private String action;
    private String body;

    public HttpException(int code) {
        this.code = code;
    }

    public HttpException(IOException e) {
        super(e);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getMessage() {
        return "action=" + action + ", code=" + code + ", body=" + body
                + (getCause() != null ? ", " + getCause() : "");
    }
}
