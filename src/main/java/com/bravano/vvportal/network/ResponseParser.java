/*
 * Turns the server's JSON bodies into results after one shared check in readAnswer. That check
 * parses the object and fails with an IOException when status is non-zero. parsePlayback maps the
 * fields to a PlaybackInfo; parseJson only runs the check and returns the body unchanged.
 */
package com.bravano.vvportal.network;

import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.multimedia.playback.model.PlaybackInfo;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answers: a JSON object, which carries a non-zero "status" and a "message"
 * when the server refused the request.
 */
public class ResponseParser {
    // Example answer: {"bid":7,"title":"Book","url":"http://host/7.mp3","duration":360}.
    public static PlaybackInfo parsePlayback(AppDatabase db, String body, Map<String, String> headers, String dto)
            throws JSONException, IOException {
        JSONObject answer = readAnswer(body);
        // bid, title and url are required and throw JSONException when missing, while duration
        // falls back to 0.
        return new PlaybackInfo(answer.getInt("bid"), answer.getString("title"), answer.getString("url"),
                answer.optLong("duration"));
    }

    public static String parseJson(String body, Map<String, String> headers) throws JSONException, IOException {
        readAnswer(body);
        return body;
    }

    private static JSONObject readAnswer(String body) throws JSONException, IOException {
        // A body that is not a JSON object, such as an array, throws JSONException here.
        JSONObject answer = new JSONObject(body);
        // optInt gives 0 for a missing status, so such an answer passes;
        // {"status":3,"message":"x"} fails with "server refused (3): x".
        if (answer.optInt("status") != 0) {
            throw new IOException("server refused (" + answer.optInt("status") + "): " + answer.optString("message"));
        }
        return answer;
    }
}
