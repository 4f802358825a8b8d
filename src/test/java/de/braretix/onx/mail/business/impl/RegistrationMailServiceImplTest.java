/*
 * Turns on the setting that sends a password code after registration, creates a user and reads the
 * mail that user receives from the GreenMail inbox. The setting is changed only around the user's
 * creation and restored in a finally block, so the rest of the shared Spring context sees its
 * earlier value even if creation fails. The mail's plain text and HTML parts are then checked for
 * the greeting and the password link.
 */
package de.braretix.onx.mail.business.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * With the setting on, a profile made for a new user brings the registration mail
 * (read from GreenMail) with the user's name and the link to choose a password.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RegistrationMailServiceImplTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    @Qualifier("settingsSuperopertyContainer")
    private SuperopertyContainer _settings;

    @Test
    void newProfileGetsTheRegistrationMail() throws Exception {
        final Property sendMail = _settings.getBaseProperty(
            _settings.getMetaProperty("Settings/Registration/send password reset code after registration"));
        // The earlier value is kept so the finally block can put it back whatever create() does.
        final String before = sendMail.getStringValue();
        sendMail.setStringValue("true");
        final TestUsers.TestUser user;
        try {
            user = _users.create();
        } finally {
            sendMail.setStringValue(before);
        }

        // await waits for mail at the new user's address; get(0) takes the first one received.
        final GreenMailInbox.Mail mail = GreenMailInbox.await(user.email()).get(0);
        assertTrue(mail.text().contains("Hello Test User,"), mail.text());
        // Any run of non-space characters may stand for the host and the token, so the check holds
        // on whatever random port the test server uses.
        assertTrue(Pattern.compile("http://\\S+/toro/newPassword/\\S+").matcher(mail.text()).find(), mail.text());
        assertTrue(mail.html().contains("<p>Hello Test User,</p>"), mail.html());
    }
}
