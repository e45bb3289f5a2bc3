// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Lists only GET and POST; xUtils also has PUT, DELETE, HEAD and other methods.
     */
    public enum HttpMethod {
        GET, POST
    }
}
