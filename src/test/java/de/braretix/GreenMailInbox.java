/*
 * Fetches the mails GreenMail holds for one address over HTTP and turns each raw MIME message into
 * a Mail with its subject and the plain and HTML text of all its parts. read makes a single
 * request. await repeats read until at least one mail has arrived.
 */
package de.braretix;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.awaitility.Awaitility;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The mails that GreenMail (scripts/greenmail.sh) received for an address, read over its REST API.
 */
public final class GreenMailInbox {

    public record Mail(String subject, String text, String html) {
    }

    /**
     * The base URL comes from the system property greenmail.api.url, and falls back to port 8025
     * on localhost.
     */
    private static final String API = System.getProperty("greenmail.api.url", "http://localhost:8025");

    private GreenMailInbox() {
    }

    /** Waits until the address received a mail, as the program sends some of them from its mail queue. */
    public static List<Mail> await(final String address) {
        // Awaitility returns the last list that passed the check, and throws a timeout exception
        // if none has come after 30 seconds.
        return Awaitility.await().atMost(Duration.ofSeconds(30)).until(() -> read(address), mails -> !mails.isEmpty());
    }

    public static List<Mail> read(final String address) throws Exception {
        final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
            URI.create(API + "/api/user/" + URLEncoder.encode(address, StandardCharsets.UTF_8) + "/messages/")).build(),
            HttpResponse.BodyHandlers.ofString());
        final List<Mail> mails = new ArrayList<>();
        // Any status other than 200 gives an empty list, so await simply polls again.
        if (response.statusCode() != 200) {
            return mails; // GreenMail knows the address only once a mail arrived for it
        }
        // The body is a JSON array, and each entry carries the raw message text under mimeMessage.
        // A session with empty properties is enough to parse it.
        for (final JsonNode message : JsonMapper.builder().build().readTree(response.body())) {
            final MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(message.get("mimeMessage").asString().getBytes(StandardCharsets.UTF_8)));
            final StringBuilder text = new StringBuilder();
            final StringBuilder html = new StringBuilder();
            collect(mime, text, html);
            // Windows line ends of the plain text become \n so tests can compare it with Java
            // strings, while the HTML is kept as received.
            mails.add(new Mail(mime.getSubject(), text.toString().replace("\r\n", "\n"), html.toString()));
        }
        return mails;
    }

    /**
     * Walks nested multiparts depth first and appends every text/plain and text/html part in
     * order, so several parts of one type run together. Other types, such as attachments, are
     * skipped.
     */
    private static void collect(final Part part, final StringBuilder text, final StringBuilder html) throws Exception {
        if (part.isMimeType("multipart/*")) {
            final Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collect(multipart.getBodyPart(i), text, html);
            }
        } else if (part.isMimeType("text/html")) {
            html.append(part.getContent());
        } else if (part.isMimeType("text/plain")) {
            text.append(part.getContent());
        }
    }
}
