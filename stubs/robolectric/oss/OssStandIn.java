/*
 * Stand-in for the OSS object storage service, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that keeps, in memory, each object the upload client puts into the buckets it holds.
 * Written from what the client sends (a PUT of the file's bytes to /BUCKET/OBJECT, the bucket in
 * the path or in the Host name); a put into a bucket it doesn't hold gets the service's error
 * answer (404, an XML Error with Code NoSuchBucket). start() points Config.ENDPOINT at it.
 */
package oss;

import com.ds.utils.aliOss.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssStandIn {
    /** What was put: "BUCKET/OBJECT" to the bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Set<String> buckets = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    private OssStandIn(HttpServer server, String... buckets) {
        this.server = server;
        this.buckets.addAll(Arrays.asList(buckets));
    }

    /** Serves the given buckets on a free port of 127.0.0.1 and makes the app's OSS client use it. */
    public static OssStandIn start(String... buckets) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        OssStandIn oss = new OssStandIn(server, buckets);
        server.createContext("/", oss::handle);
        server.start();
        Config.ENDPOINT = "http://127.0.0.1:" + server.getAddress().getPort();
        return oss;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(1);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket;
        String object;
        if (host != null && !host.startsWith("127.0.0.1")) {
            bucket = host.substring(0, host.indexOf('.'));
            object = path;
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            object = slash < 0 ? "" : path.substring(slash + 1);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (!buckets.contains(bucket)) {
            error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
        } else if ("PUT".equals(exchange.getRequestMethod()) && !object.isEmpty()) {
            objects.put(bucket + "/" + object, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(bucket + "/" + object)) {
            byte[] stored = objects.get(bucket + "/" + object);
            exchange.sendResponseHeaders(200, stored.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(stored);
            }
        } else {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
        }
        exchange.close();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + exchange.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
