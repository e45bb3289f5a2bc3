// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

/**
 * Holds only the result, while the xUtils ResponseInfo also carries the status code and headers.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
