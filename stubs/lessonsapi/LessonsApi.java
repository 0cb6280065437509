/*
 * A stand-in for the lessons API, which can't be reached from here; not the real server.
 * It serves the tables in stubs/data/ (tab-separated, the first line naming the keys) as JSON arrays:
 * /api/channel, /api/category, and /api/lesson filtered by channel_id or category_id, a page (from 0)
 * of limit lessons at a time. Run it alone from the project's root: java stubs/lessonsapi/LessonsApi.java PORT
 */
package lessonsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LessonsApi
{
    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("lessons API stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LessonsApi::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        if (!List.of("/api/channel", "/api/category", "/api/lesson").contains(path))
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        List<Map<String, String>> rows = read(path.substring("/api/".length()));
        if (path.equals("/api/lesson"))
        {
            Map<String, String> query = new HashMap<String, String>();
            for (String pair : exchange.getRequestURI().getQuery().split("&"))
            {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue[1]);
            }
            String key = query.containsKey("channel_id") ? "channel_id" : "category_id";
            rows.removeIf(row -> !row.get(key).equals(query.get(key)));
            int limit = Integer.parseInt(query.get("limit"));
            int from = Math.min(rows.size(), Integer.parseInt(query.get("page")) * limit);
            rows = rows.subList(from, Math.min(rows.size(), from + limit));
        }
        byte[] body = toJson(rows).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static List<Map<String, String>> read(String table) throws IOException
    {
        List<String> lines = Files.readAllLines(Paths.get("stubs", "data", table + ".tsv"));
        String[] keys = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size()))
        {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < keys.length; i++)
            {
                row.put(keys[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    private static String toJson(List<Map<String, String>> rows)
    {
        List<String> objects = new ArrayList<String>();
        for (Map<String, String> row : rows)
        {
            List<String> members = new ArrayList<String>();
            row.forEach((key, value) -> members.add(quote(key) + ":" + quote(value)));
            objects.add("{" + String.join(",", members) + "}");
        }
        return "[" + String.join(",", objects) + "]";
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
