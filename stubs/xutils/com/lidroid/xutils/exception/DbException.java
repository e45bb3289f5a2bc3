// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.exception;

/**
 * Only the message and cause constructors exist; xUtils also offers a no-argument one and a
 * message-plus-cause one.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
