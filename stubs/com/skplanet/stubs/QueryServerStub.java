/*
 * Stand-in for the query server: a small HTTPS server on 127.0.0.1 built on the JDK's own server
 * classes, with the self-signed certificate that the build makes (system property stub.keystore).
 * It answers each POSTed query by echoing what was asked, and so reports nothing purchased. The
 * echo is put in the reply shape that the library itself gives for a cached answer (taken at run
 * time from RequestCache), so that the library can cache the reply.
 */
package com.skplanet.stubs;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.payplanet.dodo.util.IapRequest;
import com.skplanet.payplanet.internal.crypto.CipherUtils;
import com.skplanet.payplanet.internal.misc.RequestCache;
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
            byte[] reply = reply(lastQuery).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The echoed query as the result part of the library's own reply shape. */
    private static String reply(String query) {
        final String[] reply = {query};
        RequestCache shape = new RequestCache();
        try {
            shape.put(query, CipherUtils.encrypt(query));
        } catch (Exception e) {
            return query;
        }
        shape.processDodoRequest(IapRequest.makeCommandRequest(query, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse response) {
                reply[0] = response.getContentToString();
            }

            @Override
            public void onError(String uid, String resultCode, String resultMessage) {
            }
        }));
        return reply[0];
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
