// Stand-in for the DeepL translation API (just.deepl.api-uri.free / .pro): POST /v2/translate in
// the form the program's DeepLConnectorImpl and WorkstreamController send. It does not translate:
// each text comes back marked with the target language, "[DE] text", so a reader sees that it went
// through the stand-in.

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The request is form-encoded: "text" once per text, "target_lang", "auth_key" (in the form or
 * the query, where the program's URI setting puts it), and options the stand-in accepts as they
 * are ("tag_handling", "split_sentences", "preserve_formatting"). The answer is DeepL's JSON,
 * {"translations": [{"text": ...}, ...]}, one entry per text in their order. As DeepL does: no
 * key is 403, no text or an unknown target language is 400.
 */
final class DeepLHandler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** DeepL's target languages. */
    private static final Set<String> TARGETS = Set.of("AR", "BG", "CS", "DA", "DE", "EL", "EN", "EN-GB", "EN-US", "ES",
        "ET", "FI", "FR", "HU", "ID", "IT", "JA", "KO", "LT", "LV", "NB", "NL", "PL", "PT", "PT-BR", "PT-PT", "RO", "RU",
        "SK", "SL", "SV", "TR", "UK", "ZH", "ZH-HANS", "ZH-HANT");

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("message", "POST only"));
                return;
            }
            final List<String[]> form = parse(exchange.getRequestURI().getRawQuery());
            form.addAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            final List<String> texts = values(form, "text");
            final List<String> keys = values(form, "auth_key").stream().filter(key -> !key.isBlank()).toList();
            final List<String> targets = values(form, "target_lang");
            if (keys.isEmpty()) {
                send(exchange, 403, Map.of("message", "Authorization failed: no auth_key"));
            } else if (texts.isEmpty() || targets.size() != 1
                    || !TARGETS.contains(targets.get(0).toUpperCase(Locale.ROOT))) {
                send(exchange, 400, Map.of("message", "Bad request: text and one known target_lang are required"));
            } else {
                final String marker = "[" + targets.get(0).toUpperCase(Locale.ROOT) + "] ";
                send(exchange, 200, Map.of("translations",
                    texts.stream().map(text -> Map.of("text", marker + text)).toList()));
            }
        }
    }

    private static List<String[]> parse(final String encoded) {
        final List<String[]> pairs = new ArrayList<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (final String pair : encoded.split("&")) {
                final int eq = pair.indexOf('=');
                pairs.add(new String[] {URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)});
            }
        }
        return pairs;
    }

    private static List<String> values(final List<String[]> form, final String name) {
        return form.stream().filter(pair -> pair[0].equals(name)).map(pair -> pair[1]).toList();
    }

    private static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
        final byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
