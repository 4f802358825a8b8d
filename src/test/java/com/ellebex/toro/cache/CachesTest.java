/*
 * Checks two cache paths against the running application. An entity fetched through EntityService
 * must show up in a memcached server on localhost port 11211, queried over its text protocol with
 * a plain socket. The ehcache HEART_BEAT cache must hold exactly one entry newer than 30 seconds.
 * The memcached test inserts its own row and removes both the row and the cache key afterwards.
 */
package com.ellebex.toro.cache;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The shared cache (memcached) keeps what a service caches, and the watchdog of the
 * replicated cache keeps its heartbeat fresh.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CachesTest {

    @Autowired
    private EntityService _entities;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private EhCacheHeartbeatService _heartbeat;

    @Test
    void memcachedKeepsTheCachedValue() throws Exception {
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // RETURNING id hands back the new key in the same statement; because the row is new, any
        // cached value for it can only come from this test's fetch.
        final EntityId entity = EntityId.valueOf(jdbc.queryForObject("INSERT INTO entity (type, name, create_date, modify_date)"
            + " VALUES ('NETWORK', 'Cached', now(), now()) RETURNING id", Long.class));
        // The key under which the test expects the cache to store the entity: "Entity#" followed
        // by the id's string form.
        final String key = "Entity#" + entity;
        try {
            _entities.getByIds(Set.of(entity));

            // The cache writes asynchronously.
            await().atMost(Duration.ofSeconds(10)).until(() -> memcached("get " + key).startsWith("VALUE " + key + " "));
        } finally {
            // Runs even when the wait times out, so neither the row nor the cache entry is left
            // behind.
            jdbc.update("DELETE FROM entity WHERE id = ?", entity.getId());
            memcached("delete " + key);
        }
    }

    @Test
    void heartbeatOfTheReplicatedCacheIsFresh() {
        final Ehcache heartbeats = CacheManager.getInstance().getEhcache("HEART_BEAT");
        // Waits up to 30 seconds until at least one heartbeat is stored and the service reports
        // itself alive.
        await().atMost(Duration.ofSeconds(30)).until(() -> heartbeats.getSize() > 0 && _heartbeat.isAlive());
        // Counts the entries whose DateTime value lies within the last 30 seconds; exactly one
        // must be that fresh, and older entries are not counted.
        assertEquals(1, heartbeats.getKeys().stream()
            .filter(key -> ((DateTime) heartbeats.get(key).getObjectValue()).isAfter(DateTime.now().minusSeconds(30))).count());
    }

    /** The first line of memcached's answer to a command of its text protocol. */
    private static String memcached(final String command) throws Exception {
        try (Socket socket = new Socket("localhost", 11211)) {
            final OutputStream out = socket.getOutputStream();
            // Each command ends with CRLF, as memcached's text protocol requires.
            out.write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // Reads only the first line of the answer; for get that is "VALUE <key> <flags>
            // <bytes>" on a hit and "END" on a miss. The socket is closed right after.
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        }
    }
}
