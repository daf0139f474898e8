/*
 * Stand-in for the OSS object store that OssFileUtil uploads to through the OSS Android SDK:
 * a loopback HTTP server on the port of R.string.oss_endpoint that keeps each PUT object under
 * /bucket/key and serves it back on GET (404 when absent). With an IP endpoint the SDK sends
 * "//key" and names the bucket in the Host header (bucket.host); GET takes the path style /bucket/key.
 */
package com.lanrinex.tyusbsdk.pulse.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class OssServer {

    public static final int PORT = 18081;
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", OssServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The object stored under /bucket/key, or null. */
    public static byte[] object(String path) {
        return objects.get(path);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().toString().split("\\?")[0], "UTF-8");
        if (path.startsWith("//")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            path = "/" + host.substring(0, host.indexOf('.')) + path.substring(1);
        }
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] data = readAll(exchange.getRequestBody());
            objects.put(path, data);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
            exchange.sendResponseHeaders(200, -1);
        } else {
            byte[] data = objects.get(path);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
