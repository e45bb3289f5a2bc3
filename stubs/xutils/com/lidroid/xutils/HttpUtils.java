// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP over HttpURLConnection. Parameters always go into the query string (GET and POST alike);
 * POST sends an empty body. Nothing is cached. Async requests run on one pool of daemon threads
 * shared by all instances and report on the main looper (see HttpHandler).
 */
public class HttpUtils {
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });

    private String charset = "UTF-8";

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /** No cache is kept, so this does nothing. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    /** No cache is kept, so this does nothing. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        synchronized (POOL) {
            if (size > POOL.getMaximumPoolSize()) {
                POOL.setMaximumPoolSize(size);
                POOL.setCorePoolSize(size);
            } else {
                POOL.setCorePoolSize(size);
                POOL.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        // xUtils sends POST body parameters in the request entity; here they are folded into the
        // URL for every method, so a server that reads form fields from a POST body finds none.
        HttpHandler<T> handler = new HttpHandler<T>(this, method, withQuery(url, params), charset, callBack);
        POOL.execute(handler);
        return handler;
    }

    /** Runs the request on the calling thread; a non-2xx answer or an I/O error throws. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new ResponseStream(out.toByteArray());
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String withQuery(String url, RequestParams params) {
        String q = params == null ? "" : params.toQueryString();
        return q.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + q;
    }
}
