package de.braretix.onx.searchnew.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.SearchLtrTrackingPublisher;
import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import java.time.Duration;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The training trigger has the learn-to-rank service train a model on the search
 * tracking the program published; a trigger without new tracking trains none.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LearnToRankTrainingTest {

    @Autowired
    private LearnToRankService _learnToRank;

    @Autowired
    private SearchLtrTrackingPublisher _tracking;

    @Test
    void theTriggerTrainsAModelOnNewTracking() {
        assertTrue(_learnToRank.updateUpcomingFeatures().isSuccessful());
        // a model of whatever tracking there is so far: then there is nothing new to train on
        _learnToRank.startTraining();
        final String before = _learnToRank.startTraining().getMessage();
        assertTrue(before.startsWith(NOTHING_NEW), before);

        _tracking.trackFeedback(new SearchLtrFeedbackTrackingInfo(DateTime.now(), UUID.randomUUID().toString(),
            UUID.randomUUID().toString(), SearchTrackingAction.USER_OPEN_RESULT));
        // the service learns of the event from the tracking topic; once it has, the trigger trains
        // a new model on it, and a training right after finds nothing new
        await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofSeconds(2)).until(() -> {
            _learnToRank.triggerTrainingJob();
            final String after = _learnToRank.startTraining().getMessage();
            assertTrue(after.startsWith(NOTHING_NEW), after);
            return model(after) > model(before);
        });
    }

    private static final String NOTHING_NEW = "no new tracking events since model ";

    private static int model(final String message) {
        return Integer.parseInt(message.substring(NOTHING_NEW.length()));
    }
}
