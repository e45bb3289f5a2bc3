// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.exception;

/**
 * Carries no HTTP status code, unlike xUtils, whose HttpException offers getExceptionCode().
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
