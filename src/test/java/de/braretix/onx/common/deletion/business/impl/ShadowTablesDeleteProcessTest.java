/*
 * Inserts two finished delete actions, one dated 100 days back and one dated 1 day back, each with
 * a matching sh_person row. It then sets the retention setting to 90 days and calls
 * deleteOldRecords directly instead of waiting for the scheduler. Counting rows by each action's
 * id afterwards shows the old pair gone and the young pair kept.
 */
package de.braretix.onx.common.deletion.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;
import de.braretix.onx.container.shared.model.TenantId;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The data-retention purge (Quartz job on deleteOldRecords) deletes shadow-table rows
 * and delete actions older than the retention time and keeps younger ones. The default retention
 * keeps everything for good, so the test sets 90 days and restores the setting.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ShadowTablesDeleteProcessTest {

    @Autowired
    private ShadowTablesDeleteProcess _process;

    // The settings container is picked by qualifier, and the retention property is then looked up
    // by its metadata path.
    @Autowired
    @Qualifier("settingsSuperopertyContainer")
    private SuperopertyContainer _settings;

    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void onlyRecordsOlderThanTheRetentionTimeArePurged() {
        final long old = deleteActionWithShadowRow("100 days");
        final long young = deleteActionWithShadowRow("1 day");

        final Property retention = _settings.getBaseProperty(_settings.getMetaProperty("Settings/Data Retention/minimum time"));
        final String retentionBefore = retention.getStringValue();
        // 90 days in minutes is 90 × 24 × 60 = 129600, which falls between the two ages of 1 day
        // and 100 days.
        retention.setStringValue(String.valueOf(90 * 24 * 60));
        // The setting is restored in finally, even if the purge throws, and before the assertions,
        // so a failing check can't leave it changed.
        try {
            _process.deleteOldRecords();
        } finally {
            retention.setStringValue(retentionBefore);
        }

        assertEquals(0, count("delete_action WHERE id = ?", old));
        assertEquals(0, count("sh_person WHERE delete_action_id = ?", old));
        assertEquals(1, count("delete_action WHERE id = ?", young));
        assertEquals(1, count("sh_person WHERE delete_action_id = ?", young));
    }

    private long deleteActionWithShadowRow(final String age) {
        // RETURNING id hands back the generated key; the age is concatenated into the interval
        // literal, and item_id gets a random tenant id.
        final long id = _jdbc.queryForObject("INSERT INTO delete_action (item_id, descriptor, deleted_at, finished) VALUES (?, 'test',"
            + " now() - interval '" + age + "', true) RETURNING id", Long.class, TenantId.random().asString());
        // The shadow row reuses the action's id as its own id and links back through
        // delete_action_id, the column the count checks select on.
        _jdbc.update("INSERT INTO sh_person (delete_action_id, id) VALUES (?, ?)", id, id);
        return id;
    }

    // The from argument supplies the table and a WHERE clause with one ? placeholder, which id
    // fills.
    private int count(final String from, final long id) {
        return _jdbc.queryForObject("SELECT count(*) FROM " + from, Integer.class, id);
    }
}
