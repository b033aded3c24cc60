/*
 * Runs ApiServer on a free port for each test and talks to it over plain HTTP. req builds the
 * query or form, adds the bearer token and parses the JSON envelope, and code reads the result
 * code from that envelope. Every check uses the envelope's code, not the HTTP status.
 */
package com.privetor.yourcar.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** The token check and the two paging forms (page/page_size, black_id/black_seq cursor), over HTTP. */
public class ApiServerTest {

    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; api/app/v1/ is appended straight to the
        // returned base URL.
        base = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void pathsThatNeedAUserCheckTheIssuedToken() throws IOException {
        // A missing token and an unknown token both get 3001; sending a code needs no token and
        // gets 2000.
        assertEquals(3001, code(req("GET", "garage", null)));
        assertEquals(3001, code(req("GET", "garage", "forged")));
        assertEquals(2000, code(req("POST", "send-code", null, "mobile", "13800000001")));
        JsonObject login = req("POST", "code-login", null, "mobile", "13800000001", "code", ApiServer.lastCode("13800000001"));
        String token = login.getAsJsonObject("data").get("token").getAsString();
        assertEquals(2000, code(req("GET", "garage", token)));
        // A second login with the code lastCode reports is refused with 4000, so a code works only
        // once.
        assertEquals(4000, code(req("POST", "code-login", null, "mobile", "13800000001", "code", ApiServer.lastCode("13800000001"))));
        req("POST", "logout", token);
        // After logout the same token is no longer accepted.
        assertEquals(3001, code(req("GET", "garage", token)));
    }

    @Test
    public void listsPageAsTheClientAsks() throws IOException {
        String token = ApiServer.login("13800000001");
        // Twenty-five posts by one user fill two pages of the find list, which is read without a
        // token.
        for (int i = 1; i <= 25; i++) req("POST", "post-moment", token, "content", "m" + i, "media_type", "1", "media_urls", "[]");
        JsonObject first = req("GET", "find", null, "page", "1").getAsJsonObject("data");
        // Page one holds 20 posts, newest first, so m25 leads; page two holds the remaining 5.
        assertEquals(20, first.getAsJsonArray("moments").size());
        assertEquals("m25", first.getAsJsonArray("moments").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(5, req("GET", "find", null, "page", "2").getAsJsonObject("data").getAsJsonArray("moments").size());

        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = ApiServer.addUser("1390000000" + i, "u" + i, 1, "");
            req("POST", "black-add", token, "identify", ids[i]);
        }
        // Cursor paging starts from black_id 0 and black_seq 0 and lists the last-blocked user
        // first; the answer's black_id and black_seq are sent back for the next page.
        JsonObject page = req("GET", "black-list", token, "black_id", "0", "black_seq", "0", "page_size", "2").getAsJsonObject("data");
        assertEquals(2, page.getAsJsonArray("list").size());
        assertEquals(ids[2], page.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        page = req("GET", "black-list", token, "black_id", page.get("black_id").getAsString(),
                "black_seq", page.get("black_seq").getAsString(), "page_size", "2").getAsJsonObject("data");
        // Three blocked users at two per page leave one for the second page, the first one
        // blocked.
        assertEquals(1, page.getAsJsonArray("list").size());
        assertEquals(ids[0], page.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
    }

    private static int code(JsonObject envelope) {
        return envelope.get("code").getAsInt();
    }

    /** GET sends the params as the query, POST as a form body. */
    private JsonObject req(String method, String path, String token, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        // kv alternates keys and values, so an odd count throws on its last key. Values are
        // URL-encoded as UTF-8; keys are not.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        String url = base + "api/app/v1/" + path + ("GET".equals(method) && form.length() > 0 ? "?" + form : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on an HTTP error status, so each outcome checked
        // above must come back as a successful response whose envelope carries the code.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
