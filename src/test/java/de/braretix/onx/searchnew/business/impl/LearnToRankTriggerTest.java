/*
 * Prepares the feature store and publishes one search tracking event straight to the
 * just.search.ltr.tracking topic. It then calls startTraining until a training succeeds. A second
 * call right after must fail with a "no new tracking events" message, which shows that a training
 * uses up the events it trained on.
 */
package de.braretix.onx.searchnew.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;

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
 * The learn-to-rank triggers (their schedule is not wired) have the search's
 * learn-to-rank service (its stand-in) prepare a feature store and train a model on the tracked
 * searches.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LearnToRankTriggerTest {

    @Autowired
    private LearnToRankService _learnToRankService;

    // Broker addresses from configuration, so the producer below writes to the same Kafka the
    // service reads from.
    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void modelIsTrainedOnTheTrackedSearches() throws Exception {
        assertTrue(_learnToRankService.updateUpcomingFeatures().isSuccessful());
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // get() blocks until the broker acknowledges the record, so the event has been written
            // before polling starts; the key is random.
            producer.send(new ProducerRecord<>("just.search.ltr.tracking", UUID.randomUUID().toString(),
                "{\"query\":\"minutes\",\"clickedId\":\"PROFILE,1\"}")).get();
        }

        // The service learns of the event asynchronously, so training is retried for up to 30
        // seconds; attempts before the event arrives report failure and are polled again.
        await().atMost(Duration.ofSeconds(30)).until(() -> _learnToRankService.startTraining().isSuccessful());
        final LearnToRankTriggerResult again = _learnToRankService.startTraining();
        // The second call must both report failure and give the "no new tracking events" reason; a
        // failure for any other reason fails the test with that message.
        assertTrue(!again.isSuccessful() && again.getMessage().startsWith("no new tracking events"), again.getMessage());
    }
}
