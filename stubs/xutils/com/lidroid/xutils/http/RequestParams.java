// Stand-in for the xUtils 2 library, written for this project (only what the app calls).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Name/value pairs sent in the query string (for every method). Order is kept. */
public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[] { name, value });
    }

    /** "a=1&b=2", UTF-8 URL-encoded; pairs with a null value are left out. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : query) {
                if (p[1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
