package com.elvato.rrtrading.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call for {@link Network#doRequest(NetworkRequest)}: the URL, the method, the request
 * headers and an optional body set through {@link #setData(String)}.
 */
public class NetworkRequest {

    /**
     * RESET is not an HTTP verb that HttpURLConnection accepts (setRequestMethod throws a
     * ProtocolException for it), so Network sends it as a POST with the header
     * "X-HTTP-Method-Override: RESET"; the server reads the verb from that header.
     */
    public enum Method {
        GET, POST, PUT, DELETE, RESET
    }

    // Read by Network, in this package.
    final String url;
    final Map<String, String> params;
    final Method method;
    final HashMap<String, String> headers;
    String data;

    /**
     * A GET without headers, as used for image and file downloads.
     */
    public NetworkRequest(String url) {
        this(url, null, Method.GET, null);
    }

    public NetworkRequest(String url, Map<String, String> params, Method method) {
        this(url, params, method, null);
    }

    /**
     * @param params query parameters appended to the URL (URL-encoded); null adds none
     * @param headers request headers; null sends none
     */
    public NetworkRequest(String url, Map<String, String> params, Method method, HashMap<String, String> headers) {
        this.url = url;
        this.params = params;
        this.method = method;
        this.headers = headers;
    }

    /**
     * The request body, sent as UTF-8.
     */
    public void setData(String data) {
        this.data = data;
    }
}
