/*
 * Stand-in for the query server: a small HTTPS server on 127.0.0.1 built on the JDK's own server
 * classes, with the self-signed certificate that the build makes (system property stub.keystore).
 * It answers each POSTed query by echoing what was asked, and so reports nothing purchased.
 */
package com.skplanet.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QueryServerStub implements AutoCloseable {

    private final HttpsServer server;
    private final AtomicInteger posts = new AtomicInteger();
    private volatile String lastQuery;

    public QueryServerStub() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            byte[] query = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            posts.incrementAndGet();
            lastQuery = new String(query, "UTF-8");
            exchange.sendResponseHeaders(200, query.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(query);
            }
        });
        server.start();
    }

    /** The value for the iap.server setting. */
    public String address() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public int posts() {
        return posts.get();
    }

    public String lastQuery() {
        return lastQuery;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
