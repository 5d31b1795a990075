/*
 * Stand-in for the wallpaper server the app was written against (it can't be had). It serves the
 * pictures and .mp4 videos found in one folder, with the JDK's built-in HTTP server, no build:
 *   java stubs/wallpaper-server/WallpaperServer.java <dir> <port>
 * GET /wallpapers?category_id=&type=&page=&size=  one page of the folder's files, sorted by name:
 *   {"data":{"total":n,"dataList":[{"id","image_small","image_big","video_path","filesize","category_id"}]}}
 * GET /files/<name>  that file, with its Content-Length.
 * It listens on this machine's loopback address only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperServer {

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/wallpapers", ex -> list(ex, dir));
        server.createContext("/files/", ex -> file(ex, dir));
        server.start();
        System.out.println("Wallpaper server on http://127.0.0.1:" + args[1] + "/ serving " + dir.getAbsolutePath());
    }

    /** The folder's pictures and videos, sorted by name; an item's id is its place in this list, from 1. */
    static List<File> files(File dir) {
        File[] all = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp|mp4)"));
        if (all == null) return List.of();
        Arrays.sort(all);
        return Arrays.asList(all);
    }

    static void list(HttpExchange ex, File dir) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
        String category = q.getOrDefault("category_id", "0").replaceAll("\\D", "");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        List<File> files = files(dir);
        StringBuilder json = new StringBuilder("{\"data\":{\"total\":" + files.size() + ",\"dataList\":[");
        for (int i = (page - 1) * size; i < Math.min(files.size(), page * size); i++) {
            File f = files.get(i);
            String url = base + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20");
            boolean video = f.getName().toLowerCase().endsWith(".mp4");
            json.append(i > (page - 1) * size ? "," : "").append("{\"id\":").append(i + 1)
                    .append(",\"image_small\":\"").append(video ? "" : url)
                    .append("\",\"image_big\":\"").append(video ? "" : url)
                    .append("\",\"video_path\":\"").append(video ? url : "")
                    .append("\",\"filesize\":").append(f.length())
                    .append(",\"category_id\":").append(category.isEmpty() ? "0" : category).append('}');
        }
        send(ex, 200, "application/json", json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange ex, File dir) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        for (File f : files(dir)) {
            if (f.getName().equals(name)) {
                String type = URLConnection.guessContentTypeFromName(name);
                ex.getResponseHeaders().set("Content-Type", type == null ? "video/mp4" : type);
                ex.sendResponseHeaders(200, f.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(f.toPath(), out);
                }
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
