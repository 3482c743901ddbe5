package com.example.administrator.bluetest.fvblue.http;

import java.io.IOException;

/**
 * A failed request of this package's HttpRequestUtil: the same as the app's
 * com.ixnera.mindcloud.http.HttpException.
 */
public class HttpException extends com.ixnera.mindcloud.http.HttpException {

    public HttpException(int code) {
        super(code);
    }

    public HttpException(IOException e) {
        super(e);
    }
}
