// Stand-in for the maker's chat bot (justchatbot.api.url), as the program's ChatBotServiceImpl calls
// it: greets a user by name and answers a message, in German for a German locale, else in English.
// It understands no more than the words it is sent: its answer says back what it was asked.

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /welcome?user=&amp;locale=: {"text": the greeting}</li>
 * <li>POST /talk {"text", "locale"}: {"text": the answer}</li>
 * </ul>
 */
final class ChatbotHandler implements HttpHandler {

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            if (StandInHttp.is(exchange, "GET") && path.equals("/welcome")) {
                final Map<String, String> query = StandInHttp.query(exchange);
                final String user = query.getOrDefault("user", "").trim();
                StandInHttp.send(exchange, 200, Map.of("text", german(query.get("locale"))
                    ? "Hallo " + user + "! Ich bin der Chat-Bot. Schreib mir eine Frage."
                    : "Hello " + user + "! I am the chat bot. Send me a question."));
            } else if (StandInHttp.is(exchange, "POST") && path.equals("/talk")) {
                final JsonNode message = StandInHttp.json(exchange);
                final String text = message.path("text").asText().trim();
                final int words = text.isEmpty() ? 0 : text.split("\\s+").length;
                StandInHttp.send(exchange, 200, Map.of("text", german(message.path("locale").asText(null))
                    ? "Du hast " + words + " Wörter geschrieben: \"" + text + "\". Darauf weiß ich keine Antwort."
                    : "You wrote " + words + " words: \"" + text + "\". I have no answer to that."));
            } else {
                StandInHttp.notServed(exchange);
            }
        }
    }

    private static boolean german(final String locale) {
        return locale != null && locale.toLowerCase().startsWith("de");
    }
}
