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
 * shared by all instances (configRequestThreadPoolSize resizes it) and report on the main looper.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private String charset = "UTF-8";

    public HttpUtils() {
    }

    public HttpUtils configResponseTextCharset(String charset) {
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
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
        int n = Math.max(1, size);
        synchronized (POOL) {
            if (n > POOL.getMaximumPoolSize()) {
                POOL.setMaximumPoolSize(n);
                POOL.setCorePoolSize(n);
            } else {
                POOL.setCorePoolSize(n);
                POOL.setMaximumPoolSize(n);
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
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
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                readAll(conn.getErrorStream());
                throw new HttpException(code, "HTTP " + code
                        + (conn.getResponseMessage() != null ? " " + conn.getResponseMessage() : ""));
            }
            return new ResponseStream(readAll(conn.getInputStream()), code);
        } catch (IOException e) {
            throw new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
        } catch (RuntimeException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String withQuery(String url, RequestParams params) {
        String q = params == null ? "" : params.toQueryString();
        if (q.length() == 0 || url == null) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + q;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + q : url + "&" + q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
