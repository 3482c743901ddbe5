/*
 * OkHttp request body that sends its JSON string as UTF-8 with a JSON content type; if setJson is
 * never called, it sends an empty string.
 */
package com.ixnera.mindcloud.http;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * An OkHttp request body of type application/json, UTF-8, holding the JSON text set with setJson.
 */
public class JsonBody extends RequestBody {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String json = "";

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public long contentLength() {
        // The length counts UTF-8 bytes, not characters, so it matches what writeTo sends; for
        // example "é" is 1 character but 2 bytes.
        return json.getBytes(UTF_8).length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(json.getBytes(UTF_8));
    }
}
