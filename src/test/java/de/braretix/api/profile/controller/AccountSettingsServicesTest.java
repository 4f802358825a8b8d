/*
 * Exercises three account settings that other services keep, each through the profile account API.
 * The chat notification flag is saved false and then true, and each response must echo it. A TOTP
 * device is set up with a code computed locally from the returned secret, and the settings must
 * then count one device. Push tokens imported into the notification service must disappear after a
 * mobile logout.
 */
package de.braretix.api.profile.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The account settings a user changes in services of their own: the chat e-mail
 * notifications kept by the chat service, a two-factor device set up with the auth service, the
 * push tokens the notification service keeps (their stand-ins).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccountSettingsServicesTest {

    // Prefix for every account API path the send helper builds.
    private static final String API = "/profile/account/api/v1/";
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Value("${just-notification.internalApi.url}")
    private String _notificationUrl;

    @Test
    void chatNotificationSettingIsKeptByTheChatService() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // Saving false and then true means each value is written once and must come back in its
        // own response.
        for (final boolean enabled : new boolean[] {false, true}) {
            final HttpResponse<String> saved = send(user, "PUT", user.profileId() + "/settings/notification",
                "{\"unreadNotificationEmailEnabled\":true,\"unreadChatMessagesEmailEnabled\":" + enabled + "}");
            assertEquals(200, saved.statusCode(), saved.body());
            // path yields a missing node rather than null when a field is absent, so a missing
            // field does not throw here.
            assertEquals(enabled, JSON.readTree(saved.body()).path("emailNotificationSettings").path("unreadChatMessagesEmailEnabled")
                .asBoolean(), saved.body());
        }
    }

    @Test
    void totpDeviceIsSetUpWithTheAuthService() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final HttpResponse<String> setup = send(user, "GET", "totp/setup", null);
        assertEquals(200, setup.statusCode(), setup.body());
        // The secret comes back as base32 text and is decoded to the raw key bytes for the HMAC.
        final byte[] secret = base32(JSON.readTree(setup.body()).path("decryptedSecret").asString());

        // %06d pads the code to six digits: 42 becomes "000042". The endpoint must answer with the
        // plain body "true".
        assertEquals("true", send(user, "PUT", "totp/setup/" + String.format("%06d", totp(secret)), null).body());
        final JsonNode settings = JSON.readTree(send(user, "GET", user.profileId() + "/settings", null).body());
        // After one successful setup the settings must count exactly one TOTP device.
        assertEquals(1, settings.path("mfaSettings").path("totpDeviceCount").asInt(), settings.toString());
    }

    /** A logout from the mobile devices removes the push tokens the notification service keeps. */
    @Test
    void mobileLogoutDeletesThePushTokens() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // The comma in the profile id is encoded as %2C because the id goes into a query
        // parameter.
        final URI tokens = URI.create(_notificationUrl + "/notification/mobilepush?profileId=" + user.profileId().toString().replace(",", "%2C"));
        // Imports one iOS token of 64 hex characters, "ab" repeated 32 times, for this user.
        _users.send(HttpRequest.newBuilder(URI.create(_notificationUrl + "/mobile-push-token-migration/import")).header("Content-Type",
            "application/json").POST(HttpRequest.BodyPublishers.ofString("[{\"token\":\"" + "ab".repeat(32) + "\",\"platform\":\"IOS\","
            + "\"userId\":\"" + user.profileId() + "\",\"locale\":\"de\"}]")));
        // The token must be listed before logout, so the empty list afterwards shows that it was
        // removed.
        assertEquals(true, _users.send(HttpRequest.newBuilder(tokens)).body().contains("ab".repeat(32)));

        assertEquals(200, send(user, "POST", user.profileId() + "/settings/logoutMobile", null).statusCode());

        // Polled for up to 10 s, since the token list may still be filled right after the logout
        // returns 200. It must end as exactly "[]".
        await().atMost(Duration.ofSeconds(10)).until(() -> _users.send(HttpRequest.newBuilder(tokens)).body().equals("[]"));
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String json)
            throws Exception {
        // Passes method, prefixed path and optional JSON to TestUsers.send for the given user.
        return _users.send(user, method, API + path, json);
    }

    /** The code an authenticator app shows now (RFC 6238: 30 s steps, HMAC-SHA1, six digits). */
    private static int totp(final byte[] secret) throws Exception {
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        // The counter is epoch seconds divided by 30, written as 8 big-endian bytes; at 59 s the
        // counter is 1.
        final byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(Instant.now().getEpochSecond() / 30).array());
        // The low 4 bits of the last hash byte give an offset of 0 to 15, where 4 bytes are read
        // as an int. The sign bit is cleared, and the result is reduced modulo 10^6 to six digits.
        return (ByteBuffer.wrap(hash, hash[hash.length - 1] & 0x0f, 4).getInt() & 0x7fffffff) % 1_000_000;
    }

    // Decodes upper-case base32 without '=' padding. Any other character makes indexOf return -1,
    // which sets every bit of the buffer.
    private static byte[] base32(final String text) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (final char c : text.toCharArray()) {
            // Old bits shift out of the int, but only the low bits count, and at most 12 bits are
            // pending at a time.
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                // As soon as 8 or more bits are pending, the top 8 are written. For example, "MY"
                // gives 12 and 24, which is 0110011000: the byte 0x66 goes out and 2 bits remain.
                bytes.write(buffer >> bits - 8 & 0xff);
                bits -= 8;
            }
        }
        // Fewer than 8 leftover bits at the end are dropped, as base32 padding bits are.
        return bytes.toByteArray();
    }
}
