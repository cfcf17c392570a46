/*
 * Stand-in for the ad server (an outside ad service, not rebuilt): a plain JDK HTTP server on
 * 127.0.0.1. POST /api/tool/ads answers with the slots of ads.json beside this file ({base} becomes
 * this server's address); the reports to /api/tool/up/... are kept and printed; /img/ad.png and
 * /html/ad.html are the files beside this one. Run from the project's folder.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    private static final Path DIR = Paths.get("stubs/server/adserver");
    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    /** the answer to /api/tool/ads */
    public volatile String ads;
    /** so many of the next requests are answered 500 */
    public volatile int failNext;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ads = read("ads.json").replace("{base}", url());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** the bodies that reached this path, in order */
    public List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("ad-server: " + exchange.getRequestMethod() + " " + path + " " + body);
        int code = 200;
        String type = "application/json";
        byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        if (failNext > 0) {
            failNext--;
            code = 500;
        } else if (path.equals("/api/tool/ads")) {
            answer = ads.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/api/tool/up/")) {
            received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
        } else if (path.equals("/img/ad.png")) {
            type = "image/png";
            answer = Files.readAllBytes(DIR.resolve("ad.png"));
        } else if (path.equals("/html/ad.html")) {
            type = "text/html; charset=utf-8";
            answer = read("ad.html").getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
