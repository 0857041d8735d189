/*
 * Test HTTP proxy built on MockWebServer. The constructor starts the server and points the JVM's
 * http.proxyHost and http.proxyPort at it, so the app's plain-HTTP requests arrive here with full
 * URLs. dispatch logs each URL, picks an answer by substring and serves a PNG for unmatched image
 * URLs. Tests set answers with chained answer calls, read the log through count or requests, and
 * drive the Robolectric main looper with waitUntil. movie and rows build JSON bodies.
 */
package com.daldazo.actressmovie;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.robolectric.shadows.ShadowLooper;

/**
 * MockWebServer as the JVM's HTTP proxy. A request whose URL contains a part set with answer gets
 * that body (the longest part wins; a null body is a 404), another image a PNG, anything else 404.
 */
public class ProxyServer extends Dispatcher {
    public static final String HOST = "http://www.filmstills.example";
    public static final String AD = "{\"type2\":\"ads\"}";
    /**
     * dispatch adds to these on the server's threads while the test thread reads them, so the list
     * and the map are concurrent collections.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** A part whose answer comes half a second late. */
    public volatile String slow = "";
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public ProxyServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public ProxyServer answer(String part, String body) {
        // A null body is stored as an empty string. dispatch answers it with a 404 while it still
        // counts as a match, which keeps a matched image URL away from the PNG fallback.
        answers.put(part, body == null ? "" : body);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Through a proxy the request line carries the absolute URL with scheme and host, and
        // element 1 of the split is that URL.
        String url = request.getRequestLine().split(" ")[1];
        requests.add(url);
        String best = null;
        for (String part : answers.keySet()) {
            // The longest matching part wins. For a this-week startrow=0 URL, both
            // upcoming_thisweek.php?startrow=0 and .php?startrow=0 match, and the first, being
            // longer, is chosen.
            if (url.contains(part) && (best == null || part.length() > best.length())) best = part;
        }
        // Only the part equal to slow gets the 500 ms body delay.
        if (best != null && !answers.get(best).isEmpty())
            return new MockResponse().setBody(answers.get(best)).setBodyDelay(best.equals(slow) ? 500 : 0, TimeUnit.MILLISECONDS);
        // An image URL matching no part gets the PNG from stubs/server/images; a matched part with
        // an empty body falls through to the 404 instead.
        if (best == null && url.contains("/images/")) {
            try {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(
                        new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/images/still_rose.png"))));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    public long count(String part) {
        // Matches by substring, so "startrow=0" counts the first pages of both tabs.
        return requests.stream().filter(url -> url.contains(part)).count();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper, with the clock going on, until the condition holds (ten seconds at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Each round runs main-looper tasks due within 20 ms of advanced clock, then sleeps 20
            // ms so background threads can post results; 500 rounds of 20 ms make the ten seconds.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static String movie(int n) {
        // movie(3) gives id, title number and likes of 3 and image URLs ending p3.png and f3.png.
        // The release date ends in 0 followed by n, so only n from 1 to 9 gives a two-digit day.
        return "{\"post_id\":\"" + n + "\",\"post_title\":\"Movie " + n + "\",\"post_likes\":\"" + n
                + "\",\"release_date\":\"2026-12-0" + n + "\",\"post_imgurl\":\"" + HOST + "/images/p" + n
                + ".png\",\"post_fullurl\":\"" + HOST + "/images/f" + n + ".png\",\"type2\":\"movie\"}";
    }

    public static String rows(String... rows) {
        return "[" + String.join(",", rows) + "]";
    }
}
