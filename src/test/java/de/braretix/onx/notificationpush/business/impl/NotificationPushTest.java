/*
 * Registers an Android device token for a fresh user, produces a push record naming that user as
 * receiver straight onto the notification push topic, and waits for the FCM queue to grow. The
 * queue worker then runs once, and the test checks that the queue kept its size, that the gateway
 * client reports itself disabled, and that the gateway never received the token. The queue is
 * shared with the running application, so sizes are compared with values read earlier instead of
 * fixed counts.
 */
package de.braretix.onx.notificationpush.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.push.business.FcmPushNotificationQueueService;
import de.braretix.onx.push.business.JunoFcmRestClient;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A push record of the notification service is queued for each registered device of its receivers;
 * the queue worker sends nothing without a valid licence to log in to the
 * push gateway with and keeps the push for a retry.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotificationPushTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private FcmPushNotificationQueueService _fcmQueue;

    @Autowired
    private JunoFcmRestClient _gatewayClient;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Value("${juno.fcm.api.url}")
    private String _gateway;

    @Test
    void aPushIsQueuedForTheReceiversDeviceAndKeptWhileTheGatewayCannotBeLoggedInto() throws Exception {
        final TestUser receiver = _users.create();
        // A random token lets the test look for exactly this device in the gateway's received
        // list.
        final String token = "fcm-" + UUID.randomUUID();
        final HttpResponse<String> registered = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/push/registration")))
            .header("Authorization", receiver.authorization()).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"deviceId\":\"" + token
                + "\",\"platform\":\"ANDROID\",\"appName\":\"MOBILE_NG_WRAPPER\"}")));
        assertEquals(200, registered.statusCode(), registered.body());

        // Baseline size, read after the registration and before the record is produced.
        final int queued = _fcmQueue.queueSize();
        // try-with-resources closes the producer; get() blocks until the broker acknowledges the
        // send, so the wait below starts after the record is written.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", _bootstrapServers),
                new StringSerializer(), new StringSerializer())) {
            // The receiver is given by the user's profile id, with an unread count; the random id
            // and key keep the record apart from others on the topic.
            producer.send(new ProducerRecord<>("just.notification.push", "NOTIFICATION-PUSH," + UUID.randomUUID(),
                "{\"id\":\"" + UUID.randomUUID() + "\",\"appId\":\"drive\",\"fallbackTitle\":\"New file\","
                    + "\"fallbackText\":\"plan.txt was added\",\"receivers\":[{\"id\":\"" + receiver.profileId()
                    + "\",\"unreadNotifications\":3}]}")).get();
        }
        // Waits up to 150 s for the queue to grow; only growth is checked, not growth by exactly
        // one.
        await().atMost(Duration.ofSeconds(150)).until(() -> _fcmQueue.queueSize() > queued);

        // processQueue runs synchronously; an unchanged size afterwards means the queued pushes
        // were kept for a retry.
        final int pending = _fcmQueue.queueSize();
        _fcmQueue.processQueue();
        assertEquals(pending, _fcmQueue.queueSize());
        // no licence file here (license.path is empty): the client gives up logging in
        assertTrue(_gatewayClient.isDisabled());
        // Asks the gateway at juno.fcm.api.url for what it has received; the token's absence shows
        // no push for this device reached it.
        final String received = _users.send(HttpRequest.newBuilder(URI.create(_gateway + "/v1/received"))).body();
        assertFalse(received.contains(token), received);
    }
}
