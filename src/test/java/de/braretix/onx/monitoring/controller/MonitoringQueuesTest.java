/*
 * Feeds dequeue timestamps straight into QueueStatisticsService and reads them back through the
 * monitoring endpoint as KEY=value lines, then flips ImportQueueStatusFlag to see the import
 * status endpoint change from 204 to 503. Both beans are live state of the running application:
 * the statistics reset on reading, and the flag is put back in a finally block.
 */
package de.braretix.onx.monitoring.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.QueueStatisticsService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Queue statistics (reported once, then reset) and the status of the last import.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MonitoringQueuesTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private QueueStatisticsService _statisticsService;

    @Autowired
    private ImportQueueStatusFlag _importStatus;

    @Test
    void queueStatisticsAreReportedOnceThenReset() throws Exception {
        final DateTime now = DateTime.now();
        // Two items dequeued 100 s and 300 s after their timestamps: their waits average 200 s, so
        // AVG is at least 200000 ms, and the check below allows up to 10 s more for the time
        // between now and the report.
        _statisticsService.itemsDequeued(QueueName.ITEM_VISIBILITY, List.of(now.minusSeconds(100), now.minusSeconds(300)));

        final HttpResponse<String> first = get("/monitoring/queues/item-visibility");
        assertEquals(200, first.statusCode());
        // The lines come in a fixed order: THROUGHPUT, AVG, MIN, MAX, QSIZE.
        final String[] lines = first.body().split("\n");
        assertEquals("THROUGHPUT=2", lines[0], first.body());
        assertTrue(millis(lines[1], "AVG=") >= 200_000 && millis(lines[1], "AVG=") < 210_000, first.body());
        // MIN at least 100000 and MAX at least 300000 follow from the two waits of 100 s and 300
        // s.
        assertTrue(millis(lines[2], "MIN=") >= 100_000 && millis(lines[3], "MAX=") >= 300_000, first.body());
        // Only the prefix of QSIZE is checked, since the queue's live size is not set by this
        // test.
        assertTrue(lines[4].startsWith("QSIZE="), first.body());

        // The second read reports THROUGHPUT=0, so the first read reset the statistics.
        assertTrue(get("/monitoring/queues/item-visibility").body().startsWith("THROUGHPUT=0\n"));
        // An unknown queue name gets some non-200 status; the exact code is not pinned.
        assertNotEquals(200, get("/monitoring/queues/no-such-queue").statusCode());
    }

    @Test
    void lastImportStatusTellsAFailedImport() throws Exception {
        // 204 before the flag is set assumes no failed import is recorded in this application
        // context.
        assertEquals(204, get("/monitoring/importQueue/lastImportStatus").statusCode());
        _importStatus.setFailed(true);
        try {
            assertEquals(503, get("/monitoring/importQueue/lastImportStatus").statusCode());
        } finally {
            _importStatus.setFailed(false);
        }
    }

    // Asserts the prefix first, so a line in the wrong place fails with the line as message rather
    // than a parse error; the rest must be a plain long.
    private static long millis(final String line, final String prefix) {
        assertTrue(line.startsWith(prefix), line);
        return Long.parseLong(line.substring(prefix.length()));
    }

    // Plain GET without an Authorization header.
    private HttpResponse<String> get(final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).GET());
    }
}
