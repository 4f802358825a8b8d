/*
 * One test that posts a JSON array of receivers to the internal notification mail endpoint. The
 * first receiver is a real person with two notifications and an additional count of 4; the second
 * is a receiver "nobody" with an empty list. The status 200 shows that the unknown receiver did
 * not fail the whole request. The mail read from GreenMail shows how each notification is turned
 * into text and HTML.
 */
package de.braretix.onx.rest.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The notification service has a person's notifications mailed as one summary (read from
 * GreenMail); a receiver id that is no person is skipped.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotificationMailControllerTest {

    @Autowired
    private TestUsers _users;

    @Test
    void notificationsAreMailedAsOneSummary() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // Receiver ids take the form "PERSON,<profile id>"; "nobody" does not, so that receiver is
        // skipped.
        final HttpResponse<String> response = _users.postJson("/rest/internal/notification/mail", "[{\"receiverId\":\"PERSON,"
            + user.profileId().getId() + "\",\"additionalNotificationCount\":4,\"notifications\":["
            + "{\"appId\":\"wiki\",\"timestamp\":\"2026-03-01T10:15:00Z\",\"defaultTitle\":\"Page changed\",\"defaultText\":\"The holiday rules were updated\","
            + "\"defaultSecondaryText\":\"Version 7\",\"mailAuthorName\":\"Ada Lovelace\",\"defaultMailContainerName\":\"HR space\"},"
            + "{\"appId\":\"news\",\"timestamp\":\"2026-03-02T08:00:00Z\",\"defaultTitle\":\"New post\",\"defaultText\":\"Canteen menu\"}]},"
            + "{\"receiverId\":\"nobody\",\"additionalNotificationCount\":0,\"notifications\":[]}]");
        assertEquals(200, response.statusCode(), response.body());

        final GreenMailInbox.Mail mail = GreenMailInbox.await(user.email()).get(0);
        // Title, container name and author are joined on one line as "title in container by
        // author", followed by the text and the secondary text on their own lines.
        assertTrue(mail.text().contains("Page changed in HR space by Ada Lovelace\nThe holiday rules were updated\nVersion 7\n"), mail.text());
        // The second notification has no container, author or secondary text, so only its title
        // and text lines appear.
        assertTrue(mail.text().contains("New post\nCanteen menu\n"), mail.text());
        // additionalNotificationCount is shown as a count, "and 4 more", rather than as listed
        // entries.
        assertTrue(mail.text().contains("and 4 more"), mail.text());
        // The app id "wiki" picks the logo image by name from images/emailAppLogos.
        assertTrue(mail.html().contains("images/emailAppLogos/wiki.png"), mail.html());
    }
}
