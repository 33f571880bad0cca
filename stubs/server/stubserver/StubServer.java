// Stand-in for the app's remote servers (stubs/, see README): api.mt.example, mt.example and
// binder.example. One HTTP server on 127.0.0.1 at a free port answers for all of them from the
// data in stubs/data; runs and tests reach it through the JVM's proxy setting, so no URL of the
// app changes.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Answers a matched request from the groups of its pattern, or null for 404. */
    interface Route {
        byte[] answer(Matcher match) throws IOException;
    }

    static final File DATA = new File("stubs/data");

    private static StubServer running;

    private final HttpServer server;
    private final Map<Pattern, Route> routes = new LinkedHashMap<>();

    private StubServer() throws IOException {
        routes.put(Pattern.compile("api\\.mt\\.example/api\\.php\\?action=getMainMenuV2&lang=\\w*&appId=(\\w+)"),
                match -> menu(match.group(1)));
        routes.put(Pattern.compile("api\\.mt\\.example/api\\.php\\?action=getObjectInfo&id=(\\w+)&lang=(\\w+)"),
                match -> {
                    Map<String, String> text = OfflineDatabase.markerText(match.group(1), match.group(2));
                    return text == null ? null : new Gson().toJson(text).getBytes(StandardCharsets.UTF_8);
                });
        routes.put(Pattern.compile("mt\\.example/files/sqliteForAll/\\w+/main\\.sqlite"),
                match -> OfflineDatabase.bytes());
        routes.put(Pattern.compile("mt\\.example/files/maps/(\\w+)-v[34]\\.zip"),
                match -> MapPackage.zip(match.group(1)));
        routes.put(Pattern.compile("binder\\.example/appsRelations/api/getlist/lang/\\w+/module/5868/v/2"),
                match -> read("apps.json"));
        routes.put(Pattern.compile("mt\\.example/gallery/(\\w+)\\.json"),
                match -> read("gallery/" + match.group(1) + ".json"));
        routes.put(Pattern.compile("mt\\.example/gallery/(\\w+\\.png)"),
                match -> read("gallery/" + match.group(1)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once and points the JVM's HTTP proxy at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.getPort()));
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String target = host + uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
        byte[] body = null;
        try {
            for (Map.Entry<Pattern, Route> route : routes.entrySet()) {
                Matcher match = route.getKey().matcher(target);
                if (match.matches()) {
                    body = route.getValue().answer(match);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            body = ("no stub data for " + target).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The region data and settings of an app id, with the sizes of the files it names (0 for a
     * map the data has no OSM file for).
     */
    private static byte[] menu(String appId) throws IOException {
        String mapName = "offlineMap" + appId;
        boolean hasMap = new File(DATA, "map/" + mapName + ".osm").isFile();
        return new String(read("menu.json"), StandardCharsets.UTF_8)
                .replace("{appId}", appId)
                .replace("{mapSize}", String.valueOf(hasMap ? MapPackage.zip(mapName).length : 0))
                .replace("{dbSize}", String.valueOf(OfflineDatabase.bytes().length))
                .getBytes(StandardCharsets.UTF_8);
    }

    static byte[] read(String name) throws IOException {
        File file = new File(DATA, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on 127.0.0.1:" + start().getPort());
    }
}
