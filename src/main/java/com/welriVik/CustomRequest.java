package com.welriVik;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest that carries the server's session cookie. The cookie kept in System is sent
 * in the "Cookie" header, and a cookie the server sets in its answer replaces it.
 */
public class CustomRequest extends JsonObjectRequest {

    private final System mSystem;

    public CustomRequest(Context context, int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mSystem = (System) context.getApplicationContext();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        // The cookie is read when the request is sent, so a request queued before the login
        // answer still carries the session it set.
        String cookie = mSystem.getCookie();
        if (cookie != null && !cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only the name=value part is kept; attributes such as Path or HttpOnly are not sent back.
        // Volley's header map ignores case.
        if (response.headers != null) {
            String setCookie = response.headers.get("Set-Cookie");
            if (setCookie != null) {
                mSystem.saveCookie(setCookie.split(";")[0].trim());
            }
        }
        return super.parseNetworkResponse(response);
    }
}
