/*
 * Stand-in for the image keyboard's image API server (RestApi.BaseUrl, ".../index.php"), which
 * cannot be had here. It lists the real files of a folder and serves them, on 127.0.0.1 only:
 *
 *   java stubs/ImageApiServer.java stubs/images 8080
 *
 * GET /index.php?method=M&page=P&keyword=K&url=U
 *   getPng     PNG files under the folder named K (the keyboard's category tabs)
 *   getGif     the GIF files (no keyword)
 *   getAll     files whose folder or file names hold every word of K ("-", "+" or " " between words)
 *   searchPng  PNG files whose folder or file names hold every word of K
 *   getImage   the bytes of the file that the item URL U names
 * Listings answer {"success": true, "data": [{"thumb": URL, "full": URL}, ...]}, 20 items a page
 * (page from 1; past the last page the list is empty); an unknown method or a missing keyword
 * answers {"success": false}. GET /files/<path> serves a listed file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ImageApiServer {
    static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        int port = Integer.parseInt(args[1]);
        String base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> api(exchange, root, base));
        server.createContext("/files/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            sendFile(exchange, file, root);
        });
        server.start();
        System.out.println("Image API stand-in on " + base + "/index.php serving " + root);
    }

    static void api(HttpExchange exchange, Path root, String base) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = query.getOrDefault("method", "");
        String keyword = query.get("keyword");
        if (method.equals("getImage")) {
            String url = query.getOrDefault("url", "");
            int at = url.indexOf("/files/");
            sendFile(exchange, at < 0 ? null : root.resolve(url.substring(at + "/files/".length())).normalize(), root);
            return;
        }
        List<String> files;
        switch (method) {
            case "getGif":
                files = list(root, "gif", "");
                break;
            case "getPng":
                files = keyword == null ? null : list(root, "png", "").stream()
                        .filter(path -> path.startsWith("png/" + keyword.toLowerCase(Locale.US) + "/"))
                        .collect(Collectors.toList());
                break;
            case "getAll":
                files = keyword == null ? null : list(root, "", keyword);
                break;
            case "searchPng":
                files = keyword == null ? null : list(root, "png", keyword);
                break;
            default:
                files = null;
        }
        if (files == null) {
            send(exchange, 200, "application/json", "{\"success\": false}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        StringBuilder json = new StringBuilder("{\"success\": true, \"data\": [");
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(files.size(), from + PAGE_SIZE); i++) {
            String url = base + "/files/" + files.get(i);
            json.append(i > from ? ", " : "").append("{\"thumb\": \"").append(url)
                    .append("\", \"full\": \"").append(url).append("\"}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Relative paths of the files under root with the given extension ("" for any), whose lower-cased
     * path holds every word of keyword, sorted so that pages stay stable.
     */
    static List<String> list(Path root, String ext, String keyword) throws IOException {
        String[] words = keyword.toLowerCase(Locale.US).split("[-+ ]+");
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile)
                    .map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
                    .filter(path -> path.toLowerCase(Locale.US).endsWith("." + ext) || ext.isEmpty())
                    .filter(path -> Stream.of(words).allMatch(word -> path.toLowerCase(Locale.US).contains(word)))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static void sendFile(HttpExchange exchange, Path file, Path root) throws IOException {
        if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".gif") ? "image/gif" : "image/png";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
