/*
 * Starts a local HTTPS server with a newly made self-signed key and sends HttpRequest calls to its
 * echo path. The server writes back the method, the raw query and the X-Player header, so each
 * test checks encoding and headers from the response body. While the class runs, the default
 * socket factory and hostname verifier of HttpsURLConnection point at this server, and afterwards
 * they are restored.
 */
package net.jalvovia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import javax.net.ssl.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestTest {
    /**
     * Must match the -storepass given to keytool, since the same password loads the store and
     * opens its key.
     */
    private static final char[] PASSWORD = "secret".toCharArray();
    private static HttpsServer server;
    private static String base;
    private static SSLSocketFactory oldFactory;
    private static HostnameVerifier oldVerifier;

    @BeforeClass
    public static void startServer() throws Exception {
        File store = File.createTempFile("test", ".p12");
        // Only the unique name is kept, because keytool would try to load an existing empty file
        // as a keystore and fail.
        store.delete();
        store.deleteOnExit();
        // keytool from the running JDK makes an EC key pair for CN=localhost, valid for one day,
        // in a PKCS12 file.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "test", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // A nonzero exit means no keystore was written, so the class stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance(store, PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The client trusts the same store, which makes the self-signed certificate acceptable.
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        base = "https://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // URLs use the loopback IP while the certificate names localhost, so the verifier accepts
        // any host name.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
    }

    // A "fail" parameter gives status 500.
    private static void echo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // A missing query or header is printed as "null".
        byte[] body = (exchange.getRequestMethod() + " " + query + " " + exchange.getRequestHeaders().getFirst("X-Player"))
                .getBytes(StandardCharsets.UTF_8);
        // The status is 500 whenever "fail" appears anywhere in the raw query, in a name or a
        // value.
        exchange.sendResponseHeaders(query != null && query.contains("fail") ? 500 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @AfterClass
    public static void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        server.stop(0);
    }

    @Test
    public void executeSendsEncodedGetWithHeadersAndReturnsStatusAndBody() throws IOException {
        HttpResponse response = new HttpRequest(base + "/echo?level=3", Collections.singletonMap("name", "ana & bo"))
                .addHeader("X-Player", "p1").execute();
        assertEquals(200, response.getStatusCode());
        // The parameter map is appended to the existing query with "&" and form-encoded, with a
        // space as "+" and "&" as "%26".
        assertEquals("GET level=3&name=ana+%26+bo p1", response.getBody());
    }

    @Test
    public void noParametersGiveTheBareUrl() throws IOException {
        HttpResponse response = new HttpRequest(base + "/echo", new HashMap()).execute();
        assertEquals(200, response.getStatusCode());
        // An empty map adds no "?", so the server sees no query, and with no header set that part
        // reads "null" too.
        assertEquals("GET null null", response.getBody());
    }

    @Test
    public void errorStatusThrows() {
        HttpRequest request = new HttpRequest(base + "/echo", Collections.singletonMap("fail", "1"));
        IOException e = assertThrows(IOException.class, request::execute);
        // A 500 reply ends in an IOException whose message contains the status code.
        assertTrue(e.getMessage().contains("500"));
    }
}
