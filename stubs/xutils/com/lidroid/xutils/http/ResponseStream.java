// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A finished answer of sendSync; the body is already read, so the connection is closed. */
public class ResponseStream {
    private final byte[] body;
    private final int statusCode;

    public ResponseStream(byte[] body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public InputStream getBaseStream() {
        return new ByteArrayInputStream(body);
    }

    /** The body decoded with the given charset (UTF-8 when null or unknown). */
    public String readString(String charset) {
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (charset != null) {
                cs = Charset.forName(charset);
            }
        } catch (RuntimeException e) {
            // unknown charset name: keep UTF-8
        }
        return new String(body, cs);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
