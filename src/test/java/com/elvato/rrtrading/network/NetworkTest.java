/*
 * Checks the HTTP layer, Network.doRequest with a NetworkRequest, against a local JDK HttpServer.
 * The server records what it receives and always answers 400 with a fixed JSON error body. One
 * test shows that the verb, a custom header and the body all arrive, and that the error body can
 * still be read from the response. The other shows how a verb outside plain HTTP goes out. Each
 * test gets its own server on a free port, started before the test and stopped after it.
 */
package com.elvato.rrtrading.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until CoreApplication compiles
public class NetworkTest {

    /**
     * The only answer the server ever gives, sent with status 400, so the first test exercises
     * reading a body from an error response.
     */
    private static final String ERROR = "{\"error_id\":7,\"text\":\"Wrong password\"}";

    private HttpServer server;
    private String url;
    // What the server received.
    private String method;
    private String override;
    private String eventCode;
    private String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the request before answering, so the fields already hold its values by
                // the time the client has the response.
                method = exchange.getRequestMethod();
                override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                eventCode = exchange.getRequestHeaders().getFirst("EO-Event-Code");
                body = read(exchange.getRequestBody());
                byte[] answer = ERROR.getBytes("UTF-8");
                // Passing the length up front sends the body with a fixed Content-Length rather
                // than chunked.
                exchange.sendResponseHeaders(400, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/users/5";
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void sendsMethodHeadersAndBodyAndReadsTheErrorBody() throws IOException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("EO-Event-Code", "843");
        NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.PUT, headers);
        request.setData("{\"oldPassword\":\"a\",\"newPassword\":\"b\"}");

        NetworkResponse response = Network.doRequest(request);

        assertEquals("PUT", method);
        assertEquals("843", eventCode);
        assertEquals("{\"oldPassword\":\"a\",\"newPassword\":\"b\"}", body);
        assertEquals(400, response.getResponseCode());
        assertEquals(ERROR, response.readResponse());
    }

    @Test
    public void resetGoesOutAsPostWithTheVerbInTheOverrideHeader() throws IOException {
        Network.doRequest(new NetworkRequest(url, null, NetworkRequest.Method.RESET, new HashMap<String, String>()));

        assertEquals("POST", method);
        assertEquals("RESET", override);
    }

    /**
     * Reads the whole stream in 1024-byte chunks until read returns -1, then decodes the bytes as
     * UTF-8; an empty body yields an empty string.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
