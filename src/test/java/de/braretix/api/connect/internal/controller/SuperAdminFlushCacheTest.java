/*
 * Fills the host.properties Ehcache through a read, calls the internal flush endpoint and waits
 * until that cache is empty.
 */
package de.braretix.api.connect.internal.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.HostPropertiesReadDataService;

import java.time.Duration;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The internal cache flush empties the caches, here the host properties held per language.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminFlushCacheTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private HostPropertiesReadDataService _hostProperties;

    @Test
    void flushEmptiesTheCaches() throws Exception {
        // Takes the cache by name from the Ehcache singleton CacheManager, the same instance the
        // application's caching works with.
        final Ehcache cache = CacheManager.getInstance().getEhcache("host.properties");
        // Reading the German properties fills the cache, so a flush can be seen as a drop in size.
        _hostProperties.getHostPropertiesForLocale("de");
        assertTrue(cache.getSize() > 0);

        assertEquals(204, _users.postJson("/internal/admin/flushCache", "").statusCode());

        // Polls for up to 10 seconds, since the cache may be emptied only after the 204 has been
        // returned.
        await().atMost(Duration.ofSeconds(10)).until(() -> cache.getSize() == 0);
    }
}
