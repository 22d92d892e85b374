/*
 * Builds cold RxJava observables for the server's GET endpoints. Each subscription opens a new
 * HttpURLConnection to the configured server URL plus a path, rejects status 400 and above, reads
 * the body as UTF-8, then emits it with a header map and completes. An exception thrown inside the
 * create block reaches the subscriber as an error, and the connection is disconnected either way.
 */
package com.bravano.vvportal.network;

import android.util.Pair;

import com.bravano.vvportal.helper.AppSettings;
import com.bravano.vvportal.storage.StorageUtils;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server requests. Each is a GET made when the result is subscribed, in the
 * subscriber's thread, giving the body and the response headers; an error status fails it.
 */
public class ApiClient {
    public static Observable<Pair<String, Map<String, String>>> requestPlayback(int bid) {
        // bid goes into the query as is; an int needs no escaping.
        return get("/api/playback?bid=" + bid);
    }

    public static Observable<Pair<String, Map<String, String>>> requestJson() {
        return get("/api/json");
    }

    private static Observable<Pair<String, Map<String, String>>> get(final String path) {
        return Observable.create(emitter -> {
            // The server URL is read on every subscription, so a changed setting applies to the
            // next request.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.getServerUrl() + path).openConnection();
            try {
                // Any status below 400, 3xx included, counts as success and its body is read.
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + path);
                }
                String body = StorageUtils.readText(connection.getInputStream());
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes under a null key and is skipped; repeated headers are
                    // joined with commas, so two Set-Cookie values become one string.
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), String.join(",", header.getValue()));
                    }
                }
                emitter.onNext(new Pair<>(body, headers));
                emitter.onComplete();
            } finally {
                connection.disconnect();
            }
        });
    }
}
