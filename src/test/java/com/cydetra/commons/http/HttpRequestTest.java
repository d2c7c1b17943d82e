/*
 * Starts a plain HTTP server and an HTTPS server on the configured host once for the class, both
 * on OS-chosen ports and both routed to one handler. The tests then drive HttpGetRequest, its
 * sibling request classes and CoreHttpRequest against them. The handler's echo path replies with
 * the method, request body, X-Client header and Content-Type, so each test can read from the
 * returned text what the client actually sent.
 */
package com.cydetra.commons.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.TestSettings;
import com.cydetra.commons.unit.Duration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The HTTP requests against a JDK HttpServer and HttpsServer on loopback. */
class HttpRequestTest {

    private static final String HOST = TestSettings.get("http.host");

    private static HttpServer http;
    private static HttpsServer https;
    private static String httpUrl;
    private static String httpsUrl;
    private static byte[] png;

    @BeforeAll
    static void startServers() throws Exception {
        // A 3 by 2 PNG built in memory lets the image tests compare the raw bytes and the decoded
        // width.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        png = output.toByteArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = TestSettings.get("keystore.password").toCharArray();
        try (InputStream input = new FileInputStream(TestSettings.keystore())) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The one keystore serves both as the server's key and as the trust anchor, so a context
        // built from it trusts its own certificate.
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // CoreHttpRequest uses the JVM's default TLS settings: the client trusts the test certificate there
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 picks a free port; the URLs below read the real port back after binding.
        http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        http.createContext("/", HttpRequestTest::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", HttpRequestTest::handle);
        https.start();
        httpUrl = "http://" + HOST + ":" + http.getAddress().getPort();
        httpsUrl = "https://" + HOST + ":" + https.getAddress().getPort();
    }

    @AfterAll
    static void stopServers() {
        http.stop(0);
        https.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/image")) {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            body = png;
        } else if (path.equals("/missing")) {
            status = 404;
            body = "no such thing".getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.getResponseHeaders().add("X-Multi", "one");
            exchange.getResponseHeaders().add("X-Multi", "two");
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For a GET with no body, an X-Client of tests and no Content-Type, this gives "GET
            // tests null", with two spaces around the empty body; absent headers print as null.
            body = (exchange.getRequestMethod() + " " + request + " " + exchange.getRequestHeaders().getFirst("X-Client")
                + " " + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
        }
        // Every body here is non-empty, so a fixed length is sent rather than 0, which HttpServer
        // treats as chunked.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    void requestsOfEveryMethodCarryHeadersAndBodies() throws Exception {
        HttpRequest get = new HttpGetRequest(httpUrl + "/echo").addHeader("X-Client", "tests").setConnectionTimeout(Duration.seconds(5));
        assertEquals("GET  tests null", get.getString());
        assertEquals(200, get.getStatusCode());
        // The header name is looked up without regard to case, so x-reply finds X-Reply.
        assertEquals("yes", get.getResponseHeader("x-reply"));
        // A repeated header gives all its values in the order they were sent.
        assertEquals(List.of("one", "two"), get.getResponseHeaders("X-Multi"));
        assertEquals("OK", get.getReasonPhrase());

        String json = "application/json; charset=UTF-8";
        // A string body is expected to go out as JSON in UTF-8, and no X-Client header was added,
        // which is why the echo shows null.
        assertEquals("POST {\"a\":1} null " + json, new HttpPostRequest(httpUrl + "/echo", "{\"a\":1}").getString());
        assertEquals("PUT {\"b\":2} null " + json, new HttpPutRequest(httpUrl + "/echo", "{\"b\":2}").getString());
        assertEquals("PATCH {\"c\":3} null " + json, new HttpPatchRequest(httpUrl + "/echo", "{\"c\":3}").getString());
        // Without a body, DELETE sends no Content-Type.
        assertEquals("DELETE  null null", new HttpDeleteRequest(httpUrl + "/echo").getString());
        assertEquals("DELETE {\"d\":4} null " + json, new HttpDeleteRequest(httpUrl + "/echo", "{\"d\":4}").getString());

        assertArrayEquals(png, new HttpGetRequest(httpUrl + "/image").getByteArray());
        // The image is decoded from the PNG bytes, so its width is the 3 set when the image was
        // built.
        BufferedImage image = new HttpGetRequest(httpUrl + "/image").setEnableTimeout(false).getImage();
        assertEquals(3, image.getWidth());
        // An empty header value is refused, even on a request that has already been sent.
        assertThrows(IllegalArgumentException.class, () -> get.addHeader("X-Empty", ""));
    }

    @Test
    void errorStatusCarriesStatusReasonAndBody() {
        // A 404 raises IllegalHttpStatusException carrying the status, the reason phrase the
        // server chose and the body text.
        IllegalHttpStatusException error = assertThrows(IllegalHttpStatusException.class,
            () -> new HttpGetRequest(httpUrl + "/missing").getString());
        assertEquals(404, error.getStatusCode());
        assertEquals("Not Found", error.getReasonPhrase());
        assertEquals("no such thing", error.getResponseMessage());
        // Port 1 is expected to have no listener, so the connection fails and surfaces as
        // HttpException.
        assertThrows(HttpException.class, () -> new HttpGetRequest("http://" + HOST + ":1/closed").getString());
    }

    @Test
    void httpsTrustsIgnoredErrorsOrTheGivenKeystore() throws Exception {
        // Both calls reach the same echo: one skips the certificate check, and the other trusts
        // the certificate through the test keystore.
        assertEquals("GET  null null", new HttpGetRequest(httpsUrl + "/echo").ignoreCertificateErrors().getString());
        assertEquals("GET  null null",
            new HttpGetRequest(httpsUrl + "/echo").setKeystore(TestSettings.keystore(), TestSettings.get("keystore.password")).getString());

        // a keystore without the server's certificate does not trust it, self-signed or not
        File otherStore = Files.createTempFile("other", ".p12").toFile();
        KeyStore other = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty keystore, which is then saved under changeit for
        // setKeystore to read.
        other.load(null, null);
        try (OutputStream output = new FileOutputStream(otherStore)) {
            other.store(output, "changeit".toCharArray());
        }
        assertThrows(HttpException.class, () -> new HttpGetRequest(httpsUrl + "/echo").setKeystore(otherStore, "changeit").getString());
    }

    @Test
    void coreRequestCallsOverHttpsAndHttp() throws Exception {
        CoreHttpRequest get = new CoreHttpRequest(CoreHttpRequest.RequestType.GET, httpsUrl + "/echo").addHeader("X-Client", "core");
        assertEquals("GET  core null", get.getString());
        // As with HttpGetRequest, the header lookup ignores case.
        assertEquals("yes", get.getResponseHeader("X-reply"));
        assertEquals(200, get.getStatusCode());

        // An explicit text/plain Content-Type is sent as given, as the echo shows.
        CoreHttpRequest post = new CoreHttpRequest(CoreHttpRequest.RequestType.POST, httpsUrl + "/echo")
            .addHeader("Content-Type", "text/plain").setContent("payload").setConnectionTimeout(Duration.seconds(5));
        assertEquals("POST payload null text/plain", post.getString());
        // The body holds non-ASCII characters, and decoding the echoed bytes as UTF-8 must give
        // them back, so the content travels as UTF-8. startsWith is used because no Content-Type
        // is set here and its value is not checked.
        String body = "{\"name\":\"Zoë\",\"price\":\"5 €\"}";
        byte[] echoed = new CoreHttpRequest(CoreHttpRequest.RequestType.POST, httpsUrl + "/echo").setContent(body).getByteArray();
        assertTrue(new String(echoed, StandardCharsets.UTF_8).startsWith("POST " + body + " null"));
        assertEquals(3, new CoreHttpRequest(CoreHttpRequest.RequestType.GET, httpsUrl + "/image").getImage().getWidth());

        // On a 404, CoreHttpRequest raises the same exception as the other request classes, with
        // the body as the response message.
        IllegalHttpStatusException error = assertThrows(IllegalHttpStatusException.class,
            () -> new CoreHttpRequest(CoreHttpRequest.RequestType.GET, httpsUrl + "/missing").getByteArray());
        assertEquals(404, error.getStatusCode());
        assertEquals("no such thing", error.getResponseMessage());
        // The same class also works over plain HTTP, where the TLS factory plays no part.
        assertEquals("GET  null null", new CoreHttpRequest(CoreHttpRequest.RequestType.GET, httpUrl + "/echo").getString());
    }
}
