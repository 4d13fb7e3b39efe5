/*
 * Stand-in for the servers that the app calls and that can't be reached here: the city site's
 * app/register.php and app/get.events.php, the call centre API's get_streets.php, get_cities.php and
 * add_report.php, and the URL shortener. It keeps its users, reports and links in memory.
 * The site is served at /, the API at /api/, the shortener at /shortener and its links at /s/N.
 * JDK only; alone: java stubs/Servers.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servers {
    /** The token that the call centre gave the app (WebHelper.getAppToken). */
    public static final String APP_TOKEN = "YOUR_APP_TOKEN";
    static final String[] STREETS = {"הרצל", "הגליל", "החרמון", "התאנה", "הנרקיסים"};
    static final String[] CITIES = {"נוף הגליל", "נצרת", "עפולה", "מגדל העמק"};
    /** id, name, date, time (may be empty) and place of the site's events. */
    static final String[][] EVENTS = {
            {"1", "הופעה בפארק העירוני", "2027-01-14", "19:30", "הפארק העירוני"},
            {"2", "יריד ספרים", "2027-02-03", "", "ספריית העירייה"}};

    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> links = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public Servers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            params.putAll(form(body));
        }
        String answer;
        if (path.equals("/app/register.php")) {
            answer = register(params);
        } else if (path.equals("/app/get.events.php")) {
            answer = event(params.get("id"));
        } else if (path.equals("/api/get_streets.php")) {
            answer = list("streets", STREETS, params);
        } else if (path.equals("/api/get_cities.php")) {
            answer = list("cities", CITIES, params);
        } else if (path.equals("/api/add_report.php")) {
            answer = report(params);
        } else if (path.equals("/shortener")) {
            answer = shorten(body);
        } else if (path.matches("/s/\\d+") && Integer.parseInt(path.substring(3)) <= links.size()) {
            exchange.getResponseHeaders().set("Location", links.get(Integer.parseInt(path.substring(3)) - 1));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Creates the user, or updates the one whose hash is sent. */
    private String register(Map<String, String> params) {
        for (String field : new String[]{"fname", "lname", "phone"}) {
            if (params.getOrDefault(field, "").isEmpty()) {
                return "{\"success\":0}";
            }
        }
        String hash = params.getOrDefault("hash", "");
        if (!users.containsKey(hash)) {
            hash = UUID.randomUUID().toString().replace("-", "");
        }
        users.put(hash, params);
        return "{\"success\":1,\"user_hash\":" + quote(hash) + "}";
    }

    private String event(String id) {
        for (String[] event : EVENTS) {
            if (event[0].equals(id)) {
                return "{\"item\":{\"e_name\":" + quote(event[1]) + ",\"e_date\":" + quote(event[2])
                        + ",\"e_time\":" + quote(event[3]) + ",\"e_locationName\":" + quote(event[4]) + "}}";
            }
        }
        return "{\"success\":0}";
    }

    private String list(String name, String[] names, Map<String, String> params) {
        if (!APP_TOKEN.equals(params.get("secret"))) {
            return "{\"success\":0}";
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            items.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"name\":").append(quote(names[i])).append('}');
        }
        return "{\"" + name + "\":[" + items + "]}";
    }

    /** Keeps the report of a registered user. */
    private String report(Map<String, String> params) {
        if (!APP_TOKEN.equals(params.get("secret")) || !users.containsKey(params.getOrDefault("hash", ""))) {
            return "{\"success\":0}";
        }
        reports.add(params);
        return "{\"success\":1,\"id\":" + reports.size() + "}";
    }

    /** Takes {"longUrl": "..."}, keeps the link and answers its short link on this server. */
    private String shorten(String body) {
        Matcher matcher = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (!matcher.find()) {
            return "{\"error\":\"longUrl missing\"}";
        }
        String escaped = matcher.group(1);
        StringBuilder longUrl = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\') {
                c = escaped.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(escaped.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("btnfr".indexOf(c) >= 0) {
                    c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
                }
            }
            longUrl.append(c);
        }
        links.add(longUrl.toString());
        return "{\"id\":" + quote(url() + "s/" + links.size()) + ",\"longUrl\":" + quote(longUrl.toString()) + "}";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 32) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("serving on " + new Servers(Integer.parseInt(args[0])).url());
    }
}
