package com.a.a.a;

import com.a.a.n;
import com.a.a.p;

import org.json.JSONObject;

/**
 * Stand-in for the HTTP library's JSON object request: a GET whose reply is a JSON object.
 */
public class l extends n<JSONObject> {
    public l(String url, p.b<JSONObject> listener, p.a errorListener) {
        super("GET", url, listener, errorListener);
    }

    @Override
    protected JSONObject parse(String reply) throws Exception {
        return new JSONObject(reply);
    }
}
