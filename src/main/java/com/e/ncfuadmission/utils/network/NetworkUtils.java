package com.e.ncfuadmission.utils.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls of the app's API; run them off the main thread. A reply other than 2xx is an IOException.
 */
public class NetworkUtils {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client for every call, so connections and threads are pooled instead of being
     * created per request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs the url and returns the reply's body.
     */
    public String getResponse(String url) throws IOException {
        try (Response response = execute(new Request.Builder().url(url).build())) {
            // string() reads the whole body into memory; try-with-resources then closes the
            // response.
            return response.body().string();
        }
    }

    /**
     * POSTs the JSON body to the url and returns the reply's body.
     */
    public String getResponseParams(String url, String json) throws IOException {
        try (Response response = execute(post(url, json))) {
            return response.body().string();
        }
    }

    /**
     * POSTs the JSON body to the url and returns the cookies the reply sets, as "name=value; name2=value2".
     */
    public String getCookieParams(String url, String json) throws IOException {
        try (Response response = execute(post(url, json))) {
            List<String> cookies = new ArrayList<>();
            for (String header : response.headers("Set-Cookie")) {
                // Keeps only name=value and drops attributes: "sid=abc; Path=/; HttpOnly" gives
                // "sid=abc".
                cookies.add(header.split(";", 2)[0].trim());
            }
            // No Set-Cookie headers give "".
            return String.join("; ", cookies);
        }
    }

    private static Request post(String url, String json) {
        // The body is sent as UTF-8, as the JSON media type states.
        return new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
    }

    private static Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // Closed here because the caller never receives this response and so cannot close it.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + request.url());
        }
        return response;
    }
}
