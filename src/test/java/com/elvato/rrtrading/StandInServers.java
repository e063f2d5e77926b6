package com.elvato.rrtrading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the two stand-in servers of stubs/ (webshop and event content, which also answers the
 * inBeacon customer lookup) once per test JVM on free ports of 127.0.0.1 and points the app's
 * settings at them.
 */
public final class StandInServers {

    public static final String WEBSHOP_URL = "rrtrading.webshop.url";
    public static final String CONFIGURATIONS_URL = "rrtrading.configurations.url";
    public static final String INBEACON_URL = "rrtrading.inbeacon.url";

    private StandInServers() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty(CONFIGURATIONS_URL) != null) {
            return;
        }
        int webshop = launch("stubs/webshop/server.py", "webshop listening on ");
        int content = launch("stubs/content/server.py", "content listening on ");
        System.setProperty(WEBSHOP_URL, "http://127.0.0.1:" + webshop + "/mobileservice.svc/");
        System.setProperty("rrtrading.webshop.base", "http://127.0.0.1:" + webshop);
        System.setProperty("rrtrading.content.base", "http://127.0.0.1:" + content);
        System.setProperty(CONFIGURATIONS_URL, "http://127.0.0.1:" + content + "/mobile.svc/v3/configurations");
        System.setProperty(INBEACON_URL, "http://127.0.0.1:" + content + "/inbeacon/customer?include=device&name=%s");
    }

    /** Sends a request to the content server (its admin and record endpoints) and returns the body. */
    public static String content(String method, String path, String body) throws IOException {
        return send(System.getProperty("rrtrading.content.base") + path, method, body);
    }

    /** Sends a request to the webshop server (its API and its /_requests record) and returns the body. */
    public static String webshop(String method, String path, String body) throws IOException {
        return send(System.getProperty("rrtrading.webshop.base") + path, method, body);
    }

    /** The content stand-in's seed data (stubs/content/data.json). */
    public static JSONObject contentData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/data.json")), StandardCharsets.UTF_8));
    }

    /** An item of a section of the content seed data. */
    public static JSONObject contentItem(String section, int id) throws IOException, JSONException {
        JSONArray items = contentData().getJSONObject("sections").getJSONArray(section);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException(section + " " + id);
    }

    /** The English text of an item's localized field, given as one text or as one per language. */
    public static String english(JSONObject item, String field) throws JSONException {
        Object text = item.getJSONObject("loc").get(field);
        return text instanceof JSONArray ? ((JSONArray) text).getString(0) : (String) text;
    }

    private static String send(String url, String method, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int launch(String script, String readyLine) throws IOException {
        final Process process = new ProcessBuilder("python3", script, "--port", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith(readyLine)) {
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) { }
                    } catch (IOException ignored) { }
                });
                drain.setDaemon(true);
                drain.start();
                return Integer.parseInt(line.substring(readyLine.length()).trim());
            }
        }
        throw new IOException(script + " did not start");
    }
}
