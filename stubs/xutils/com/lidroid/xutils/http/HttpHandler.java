// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * One asynchronous request. It runs on a pool thread of HttpUtils and reports to its callback
 * on the main looper: onStart, onLoading once, then onSuccess or onFailure. After cancel()
 * nothing more is reported (a request already on the wire still finishes, unseen).
 */
public class HttpHandler<T> implements Runnable {
    public enum State {
        WAITING, STARTED, LOADING, SUCCESS, FAILURE, CANCELLED
    }

    private final HttpUtils http;
    private final HttpMethod method;
    private final String url;
    private final String charset;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.WAITING;

    public HttpHandler(HttpUtils http, HttpMethod method, String url, String charset, RequestCallBack<T> callBack) {
        this.http = http;
        this.method = method;
        this.url = url;
        this.charset = charset;
        this.callBack = callBack;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /** Stops any further callback. Has no effect once SUCCESS or FAILURE was delivered. */
    public synchronized void cancel() {
        if (state != State.SUCCESS && state != State.FAILURE) {
            state = State.CANCELLED;
        }
    }

    private synchronized boolean moveTo(State next) {
        if (state == State.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    public void run() {
        if (!moveTo(State.STARTED)) {
            return;
        }
        post(0, null, null, 0);
        try {
            ResponseStream rs = http.sendSync(method, url, null);
            String text = rs.readString(charset);
            if (moveTo(State.LOADING)) {
                post(1, null, null, text.length());
                post(2, text, null, rs.getStatusCode());
            }
        } catch (HttpException e) {
            post(3, null, e, 0);
        }
    }

    /** kind: 0 start, 1 loading, 2 success, 3 failure. */
    private void post(final int kind, final String text, final HttpException error, final long n) {
        if (callBack == null && kind < 2) {
            return;
        }
        main.post(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                synchronized (HttpHandler.this) {
                    if (state == State.CANCELLED) {
                        return;
                    }
                    if (kind == 2) {
                        state = State.SUCCESS;
                    } else if (kind == 3) {
                        state = State.FAILURE;
                    }
                }
                if (callBack == null) {
                    return;
                }
                if (kind == 0) {
                    callBack.onStart();
                } else if (kind == 1) {
                    callBack.onLoading(n, n, false);
                } else if (kind == 2) {
                    callBack.onSuccess(new ResponseInfo<T>((T) text, (int) n));
                } else {
                    String msg = error.getMessage() != null ? error.getMessage() : String.valueOf(error.getCause());
                    callBack.onFailure(error, msg);
                }
            }
        });
    }
}
