/*
 * Posts a notification summary for a new user to the internal REST endpoint and waits until
 * GreenMail has received the mail. It then fetches the raw message through GreenMail's HTTP API
 * and parses it with JavaMail. The test checks the sender against the settings, the recipient
 * against the user, and the List-Unsubscribe header built from the settings' URLs. It also checks
 * the MIME tree: a related root whose first part is an alternative with exactly two parts, plain
 * text first and then HTML, each in UTF-8 and containing the notification text.
 */
package de.braretix.onx.mail.business.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * The mail a job renders (here the notification summary) leaves the SMTP sender
 * as one message from the sender of the settings to the person, with the settings' List-Unsubscribe
 * header, its text and HTML as alternatives (text first) inside the related part that carries the
 * embedded images.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MailSenderImplTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private Settings _settings;

    @Test
    void aJobsMailIsMultipartTextAndHtml() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The receiver is given as PERSON followed by a comma and the user's profile id, with one
        // news notification.
        assertEquals(200, _users.postJson("/rest/internal/notification/mail", "[{\"receiverId\":\"PERSON," + user.profileId().getId()
            + "\",\"additionalNotificationCount\":0,\"notifications\":[{\"appId\":\"news\",\"timestamp\":\"2026-03-02T08:00:00Z\","
            + "\"defaultTitle\":\"New post\",\"defaultText\":\"Canteen menu\"}]}]").statusCode());
        GreenMailInbox.await(user.email());

        final MimeMessage mail = received(user.email());
        assertArrayEquals(new InternetAddress[] {new InternetAddress(_settings.getSmtpSender())}, mail.getFrom());
        assertArrayEquals(new InternetAddress[] {new InternetAddress(user.email())}, mail.getRecipients(Message.RecipientType.TO));
        // Each configured URL is wrapped in angle brackets and joined with a comma and space, so
        // URLs a and b must give the header <a>, <b>. With a null delimiter, getHeader returns
        // only the first value of the header.
        assertEquals(_settings.getListUnsubscribeUrls().stream().map(url -> "<" + url + ">").collect(Collectors.joining(", ")),
            mail.getHeader("List-Unsubscribe", null));

        assertTrue(mail.isMimeType("multipart/related"), mail.getContentType());
        // The alternative part is taken as the first body part of the related root; any embedded
        // images come after it.
        final Multipart alternative = (Multipart) ((Multipart) mail.getContent()).getBodyPart(0).getContent();
        assertTrue(alternative.getContentType().startsWith("multipart/alternative"), alternative.getContentType());
        assertEquals(2, alternative.getCount());
        assertPart(alternative.getBodyPart(0), "text/plain");
        assertPart(alternative.getBodyPart(1), "text/html");
    }

    private static void assertPart(final BodyPart part, final String type) throws Exception {
        // Parsing the content type splits the base type from its parameters, so text/plain;
        // charset=UTF-8 compares as text/plain with charset UTF-8.
        final ContentType contentType = new ContentType(part.getContentType());
        assertEquals(type, contentType.getBaseType());
        assertEquals("UTF-8", contentType.getParameter("charset"));
        assertTrue(((String) part.getContent()).contains("Canteen menu"), (String) part.getContent());
    }

    /** The one message GreenMail holds for the address, as sent. */
    private static MimeMessage received(final String address) throws Exception {
        // The GreenMail API base comes from a system property, with a local default. The address
        // is URL-encoded because it contains an @.
        final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
            System.getProperty("greenmail.api.url", "http://localhost:8025") + "/api/user/" + URLEncoder.encode(address, StandardCharsets.UTF_8) + "/messages/")).build(),
            HttpResponse.BodyHandlers.ofString());
        // The first element of the returned JSON array is taken, and the message is rebuilt from
        // its mimeMessage field. A session with empty properties is enough for parsing.
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(JsonMapper.builder().build()
            .readTree(response.body()).get(0).get("mimeMessage").asString().getBytes(StandardCharsets.UTF_8)));
    }
}
