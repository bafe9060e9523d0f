/*
 * Builds an HTTP server on the loopback address and routes every path to handle; nothing is
 * answered until start is called, and port 0 lets the system choose a port, which getPort then
 * reports. Each request's path is first added to a synchronized list that getRequests copies under
 * the list's lock. The path is then matched against NEWS_PATH, and the data file is parsed by the
 * nested Json reader, filtered by news and written back with Json.write. A non-GET request gets
 * 405, an unmatched path 404, a non-numeric since 400, and any RuntimeException 500, each with a
 * one-key "error" JSON object.
 */
package stubs.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's news service, for runs on this machine (the real service cannot be
 * reached from here). It answers {@code GET <base>2021-paid/<language>/<since>} with the JSON
 * array NewsJobWorker reads: the items of its data file in that language whose "changed" time
 * (epoch seconds) is after {@code since} (epoch seconds, 0 for everything). Each item goes out
 * with all its fields but "changed", and with title and text base64-encoded, as the service
 * sends them. The data file is read again on every request, so edits show at once. Any prefix
 * before "2021-paid" is accepted, so the base URL may have any path.
 *
 * <p>Standalone: {@code java stubs/news-server/src/stubs/news/NewsServer.java
 * stubs/news-server/news.json 8080}; from tests: {@code new NewsServer(path, 0).start()} and
 * {@link #getPort()}. It listens on 127.0.0.1 only.
 */
public class NewsServer {

    private static final Pattern NEWS_PATH = Pattern.compile("/2021-paid/([^/]+)/([^/]+)$");

    private final Path dataFile;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public NewsServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public NewsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths asked for so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            Matcher matcher = NEWS_PATH.matcher(path);
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("only GET is answered"));
            } else if (!matcher.find()) {
                send(exchange, 404, error("no such path: " + path));
            } else {
                long since;
                try {
                    since = Long.parseLong(matcher.group(2));
                } catch (NumberFormatException e) {
                    send(exchange, 400, error("since must be epoch seconds: " + matcher.group(2)));
                    return;
                }
                send(exchange, 200, Json.write(news(matcher.group(1), since)));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /** The items of the data file in that language changed after since, as the service sends them. */
    private List<Object> news(String language, long since) throws IOException {
        Object data = Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        if (!(data instanceof List)) {
            throw new IllegalStateException(dataFile + " must hold a JSON array");
        }
        List<Object> result = new ArrayList<>();
        for (Object element : (List<?>) data) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) element;
            Object changed = item.get("changed");
            if (!language.equalsIgnoreCase(String.valueOf(item.get("language")))
                    || !(changed instanceof Number) || ((Number) changed).longValue() <= since) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<>(item);
            answer.remove("changed");
            answer.put("title", base64(item.get("title")));
            answer.put("text", base64(item.get("text")));
            result.add(answer);
        }
        return result;
    }

    private static String base64(Object value) {
        return value == null ? null : Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return Json.write(error);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/news-server/news.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        NewsServer server = new NewsServer(dataFile, port).start();
        System.out.println("News stand-in serving " + dataFile + " at http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Just enough JSON: objects (kept in order), arrays, strings, numbers (Long or Double), true, false, null. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.pos != text.length()) {
                throw json.fail("end of text expected");
            }
            return value;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(separator);
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    separator = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String separator = "";
                for (Object element : (List<?>) value) {
                    out.append(separator);
                    write(element, out);
                    separator = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }

        private Object value() {
            space();
            if (pos >= text.length()) {
                throw fail("value expected");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                pos++;
                if (!next('}')) {
                    do {
                        space();
                        String key = string();
                        expect(':');
                        object.put(key, value());
                    } while (next(','));
                    expect('}');
                }
                return object;
            } else if (c == '[') {
                List<Object> array = new ArrayList<>();
                pos++;
                if (!next(']')) {
                    do {
                        array.add(value());
                    } while (next(','));
                    expect(']');
                }
                return array;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (text.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw fail("value expected");
            }
        }

        private String string() {
            if (pos >= text.length() || text.charAt(pos) != '"') {
                throw fail("string expected");
            }
            StringBuilder out = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != '"') {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        private void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean next(char c) {
            space();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw fail("'" + c + "' expected");
            }
        }

        private IllegalArgumentException fail(String message) {
            return new IllegalArgumentException(message + " at " + pos);
        }
    }
}
