package com.elvato.rrtrading.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection; call them from a worker thread.
 */
public class Network {

    /**
     * Carries the verb of a {@link NetworkRequest.Method#RESET} request, which goes out as a POST.
     */
    public static final String METHOD_OVERRIDE_HEADER = "X-HTTP-Method-Override";

    private static final int TIMEOUT_MS = 30000;

    /**
     * Sends the request and waits for the status line. The body, if set, is written as UTF-8;
     * POST and PUT without a body send an empty one (Content-Length: 0).
     */
    public static NetworkResponse doRequest(NetworkRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(request)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);

        if (request.method == NetworkRequest.Method.RESET) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty(METHOD_OVERRIDE_HEADER, request.method.name());
        } else {
            connection.setRequestMethod(request.method.name());
        }

        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        String httpMethod = connection.getRequestMethod();
        if (request.data != null || "POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
            byte[] body = request.data == null ? new byte[0] : request.data.getBytes("UTF-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        connection.getResponseCode();
        return new NetworkResponse(connection);
    }

    private static String buildUrl(NetworkRequest request) throws IOException {
        if (request.params == null || request.params.isEmpty()) {
            return request.url;
        }
        StringBuilder url = new StringBuilder(request.url);
        char separator = request.url.indexOf('?') == -1 ? '?' : '&';
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            url.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * Saves the body of a 200 answer to target, creating its folder. The body goes to a
     * ".part" file first, so a failed download never leaves a partial target behind; any other
     * status throws.
     */
    public static void downloadImage(File target, NetworkRequest request) throws IOException {
        NetworkResponse response = doRequest(request);
        int code = response.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " for " + request.url);
        }

        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        File part = new File(target.getPath() + ".part");
        InputStream in = response.connection.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(part);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            complete = true;
        } finally {
            in.close();
            out.close();
            if (!complete) {
                part.delete();
            }
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The Accept-Language value for a language code such as "nl"; without one, the device's
     * language is sent.
     */
    public static String getAcceptLanguageHeader(String language) {
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    /**
     * Shows the "text" of a server error body ({"error_id", "text"}) as a toast. Callers run on
     * worker threads and in services, so the toast is posted to the main thread.
     */
    public static void handleAndShowError(Context context, JSONObject error) {
        final Context appContext = context.getApplicationContext();
        final String text = error.optString("text");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
