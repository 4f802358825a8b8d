// Shared by the stand-ins of stubs/servers (the maker's internal services, the storage server, the
// push gateway): reading the requests the program sends and writing the answers it expects.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInHttp {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    /** One part of a multipart/form-data body. */
    record Part(String name, String filename, String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * What a service did on the program's request, for the triggers whose work reaches systems that
     * don't run here (search indexes, XMPP nodes, other services): each run with what it covered.
     * A handler answers GET /runs with them, so that a run of the program can read them back.
     */
    static final class Runs {
        private final java.util.List<Map<String, Object>> _runs = new java.util.ArrayList<>();

        synchronized Map<String, Object> record(final String action, final Map<String, Object> details) {
            final Map<String, Object> run = new LinkedHashMap<>();
            run.put("action", action);
            run.put("at", java.time.Instant.now().toString());
            run.putAll(details);
            _runs.add(run);
            return run;
        }

        synchronized java.util.List<Map<String, Object>> all() {
            return java.util.List.copyOf(_runs);
        }
    }

    private StandInHttp() {
    }

    /** The request path below the handler's mount path, with one leading slash. */
    static String path(final HttpExchange exchange) {
        final String rest = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        return "/" + rest.replaceAll("^/+", "").replaceAll("/{2,}", "/");
    }

    static boolean is(final HttpExchange exchange, final String method) {
        return exchange.getRequestMethod().equals(method);
    }

    /** The decoded query parameters; the last value wins. */
    static Map<String, String> query(final HttpExchange exchange) {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> decodeForm(final String raw) {
        final Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (final String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    static byte[] body(final HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    /** The JSON body; a missing body is an IllegalArgumentException. */
    static JsonNode json(final HttpExchange exchange) throws IOException {
        final byte[] body = body(exchange);
        if (body.length == 0) {
            throw new IllegalArgumentException("empty body");
        }
        return JSON.readTree(body);
    }

    /** The parts of a multipart/form-data body by name; the last part of a name wins. */
    static Map<String, Part> multipart(final HttpExchange exchange) throws IOException {
        final String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        final Matcher boundaryMatcher = BOUNDARY.matcher(contentType);
        if (!contentType.startsWith("multipart/") || !boundaryMatcher.find()) {
            throw new IllegalArgumentException("not a multipart body: " + contentType);
        }
        final byte[] body = body(exchange);
        final byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        final Map<String, Part> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            final int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                break;
            }
            final int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                throw new IllegalArgumentException("multipart body without closing boundary");
            }
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            final String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String disposition = "";
            // A part without a Content-Type header gets application/octet-stream here, whereas RFC
            // 7578 makes such a form-data part default to text/plain; Part.text still decodes the
            // bytes as UTF-8 either way.
            String partType = "application/octet-stream";
            for (final String header : headers.split("\r\n")) {
                final int colon = header.indexOf(':');
                final String name = header.substring(0, colon).trim().toLowerCase();
                if (name.equals("content-disposition")) {
                    disposition = header.substring(colon + 1);
                } else if (name.equals("content-type")) {
                    partType = header.substring(colon + 1).trim();
                }
            }
            final Matcher name = DISPOSITION_NAME.matcher(disposition);
            final Matcher filename = DISPOSITION_FILENAME.matcher(disposition);
            if (name.find()) {
                // The part's data ends before the CRLF that precedes the next delimiter.
                parts.put(name.group(1), new Part(name.group(1), filename.find() ? filename.group(1) : null, partType,
                    Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
        sendBytes(exchange, status, "application/json", JSON.writeValueAsBytes(body));
    }

    static void sendText(final HttpExchange exchange, final int status, final String body) throws IOException {
        sendBytes(exchange, status, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendEmpty(final HttpExchange exchange, final int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    static void sendBytes(final HttpExchange exchange, final int status, final String contentType, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (is(exchange, "HEAD")) {
            // The length a GET would send, as a client reads it from the headers alone.
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    static String contentTypeOf(final String filename) {
        final String guessed = URLConnection.guessContentTypeFromName(filename);
        if (guessed != null) {
            return guessed;
        }
        return filename.toLowerCase().endsWith(".svg") ? "image/svg+xml" : "application/octet-stream";
    }

    static void notServed(final HttpExchange exchange) throws IOException {
        send(exchange, 404, Map.of("error", exchange.getRequestMethod() + " " + path(exchange) + " is not served"));
    }
}
