/*
 * Inserts subscription rows directly with JDBC, bypassing the like service, then runs the count
 * refresh and reads the count again. Of the three inserted states, the two subscribed ones must
 * count and the unsubscribed one must not.
 */
package de.braretix.onx.like.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.like.business.LikeReadDataService;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The hourly refresh makes subscriber counts follow subscriptions stored past the
 * count cache (by other nodes or bulk writes); only subscribed states count.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SubscriptionCountRefreshTest {

    @Autowired
    private LikeReadDataService _likeService;

    @Autowired
    private TestUsers _users;

    // The JDBC template is built in the injected setter from the data source, not injected itself.
    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void refreshedCountSeesSubscriptionsStoredMeanwhile() throws Exception {
        final ProfileId item = _users.create().profileId();
        // The count is read once before the inserts, so the later value of two has to come from
        // the refresh rather than from a first read.
        assertEquals(0, _likeService.getSubscribersCount(item));
        subscribe(item, _users.create().profileId(), "SUBSCRIBED");
        subscribe(item, _users.create().profileId(), "SUBSCRIBED_WITHOUT_MAIL");
        subscribe(item, _users.create().profileId(), "UNSUBSCRIBED");

        _likeService.refreshSubscriptionsCount();

        assertEquals(2, _likeService.getSubscribersCount(item));
    }

    private void subscribe(final ProfileId item, final ProfileId subscriber, final String state) {
        // The item id is written in its SQL string form and the subscriber as its person id. The
        // subscription type is fixed to DEFAULT and both timestamps to the database's now().
        _jdbc.update("INSERT INTO subscription (item_id, subscriber_id, state, subscription_type, created_at, modified_at)"
            + " VALUES (?, ?, ?, 'DEFAULT', now(), now())", item.getSqlString(), subscriber.asPersonId().getId(), state);
    }
}
