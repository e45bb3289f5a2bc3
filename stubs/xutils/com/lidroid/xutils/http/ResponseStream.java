// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A finished answer of sendSync; the body is already read. */
public class ResponseStream {
    final byte[] body;

    public ResponseStream(byte[] body) {
        this.body = body;
    }

    /**
     * Each call gives a fresh stream over the same stored bytes, where xUtils hands back the one
     * network stream.
     */
    public InputStream getBaseStream() {
        return new ByteArrayInputStream(body);
    }
}
