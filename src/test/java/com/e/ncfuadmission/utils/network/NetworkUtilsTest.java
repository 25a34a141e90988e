/*
 * Runs NetworkUtils against StubServer, which setUp starts before each test. It checks a GET with
 * a query, a JSON POST and reading a Set-Cookie header, and that an unrouted path and a server set
 * down both surface as IOException.
 */
package com.e.ncfuadmission.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final NetworkUtils networkUtils = new NetworkUtils();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void getsPostsJsonAndReadsCookies() throws Exception {
        StubServer.route("/probe", r -> r.method + " " + r.query.get("q"));
        // The %20 in the URL reaches the route as a space, so the echoed method and query read
        // "GET a b".
        assertEquals("GET a b", networkUtils.getResponse("https://api.admission.example/probe?q=a%20b"));

        String reply = networkUtils.getResponseParams("https://api.admission.example/api/login",
                "{\"Login\":\"ivanov\",\"Password\":\"secret1\"}");
        // The login route puts a token string in Data on a match and JSON null otherwise, so a
        // primitive here means the login was accepted.
        assertTrue(JsonParser.parseString(reply).getAsJsonObject().get("Data").isJsonPrimitive());
        StubServer.Request sent = StubServer.requestsTo("/api/login").get(0);
        assertEquals("POST", sent.method);
        assertTrue(sent.header("Content-Type").startsWith("application/json"));

        // The route copies the posted Login into a cookie with Path and HttpOnly attributes, and
        // getCookieParams is expected to return only the name=value pair.
        StubServer.route("/cookie", r -> new StubServer.Response(200, "text/plain", new byte[0])
                .header("Set-Cookie", "session=" + r.json().getAsJsonObject().get("Login").getAsString() + "; Path=/; HttpOnly"));
        assertEquals("session=ivanov",
                networkUtils.getCookieParams("https://admission.example/cookie", "{\"Login\":\"ivanov\"}"));
    }

    @Test
    public void aFailedReplyIsAnIOException() throws Exception {
        try {
            // No route is registered for this path, and getResponse must throw rather than return
            // the error body.
            networkUtils.getResponse("https://api.admission.example/no/such/call");
            fail();
        } catch (IOException expected) {
        }
        // With the server set down, even the login path that is routed must fail with IOException.
        StubServer.setDown(true);
        try {
            networkUtils.getResponseParams("https://api.admission.example/api/login", "{}");
            fail();
        } catch (IOException expected) {
        }
    }
}
