package com.a.a.a;

import com.a.a.n;
import com.a.a.p;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Stand-in for the HTTP library's JSON array request: a POST of a JSON array whose reply is a JSON
 * array.
 */
public class k extends n<JSONArray> {
    private final JSONArray body;

    public k(String url, JSONArray body, p.b<JSONArray> listener, p.a errorListener) {
        super("POST", url, listener, errorListener);
        this.body = body;
    }

    @Override
    protected byte[] body() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected JSONArray parse(String reply) throws Exception {
        return new JSONArray(reply);
    }
}
