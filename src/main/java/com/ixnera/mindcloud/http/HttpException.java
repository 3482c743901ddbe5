package com.ixnera.mindcloud.http;

import java.io.IOException;

/**
 * A failed request of HttpRequestUtil: either the HTTP status code other than 200 (with the
 * response body), or the I/O failure (code 0, no response), or code -3 for a failure without
 * either, tagged with the caller's action.
 */
public class HttpException extends Exception {
    private int code;
    private String body;
    private String action;

    public HttpException(int code) {
        this.code = code;
    }

    public HttpException(IOException e) {
        super(e);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The I/O failure's message, or the code with the action and the body when they are set.
     */
    @Override
    public String getMessage() {
        if (getCause() != null) {
            return getCause().toString();
        }
        StringBuilder msg = new StringBuilder("code = " + code);
        if (action != null) {
            msg.append(", action = ").append(action);
        }
        if (body != null) {
            msg.append(", body = ").append(body);
        }
        return msg.toString();
    }
}
