// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.nio.charset.Charset;

/**
 * One asynchronous request, run on a pool thread of HttpUtils. It reports on the main looper:
 * onStart, then onSuccess or onFailure. After cancel() nothing more is reported.
 */
public class HttpHandler<T> implements Runnable {
    public enum State {
        WAITING, STARTED, SUCCESS, FAILURE, CANCELLED
    }

    private final HttpUtils http;
    private final HttpMethod method;
    private final String url;
    private final String charset;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;

    public HttpHandler(HttpUtils http, HttpMethod method, String url, String charset, RequestCallBack<T> callBack) {
        this.http = http;
        this.method = method;
        this.url = url;
        this.charset = charset;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public void cancel() {
        state = State.CANCELLED;
    }

    /**
     * Never calls onLoading and always hands the body over as a String decoded with charset;
     * xUtils reports download progress through onLoading while it reads.
     */
    public void run() {
        deliver(State.STARTED, null, null);
        try {
            ResponseStream res = http.sendSync(method, url, null);
            deliver(State.SUCCESS, new String(res.body, Charset.forName(charset)), null);
        } catch (HttpException e) {
            deliver(State.FAILURE, null, e);
        }
    }

    private void deliver(final State next, final String text, final HttpException error) {
        main.post(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                if (state == State.CANCELLED) {
                    return;
                }
                state = next;
                if (next == State.STARTED) {
                    callBack.onStart();
                } else if (next == State.SUCCESS) {
                    callBack.onSuccess(new ResponseInfo<T>((T) text));
                } else {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }
}
