/*
 * Builds a cache through the factory with a supplier that counts its calls and returns the current
 * value of an atomic reference. Changing the reference alone has to leave both the cached value
 * and the count untouched. Only after invalidate does the background thread pick up the new value,
 * with exactly one more computation.
 */
package de.braretix.onx.common.cache;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A warmed-up cache answers from its value and recomputes it in the background once it
 * was invalidated, on its own polling thread.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SingleValueWarmedUpCacheTest {

    @Autowired
    private SingleValueWarmedUpCacheFactory _factory;

    @Test
    void invalidatedValueIsRecomputedInTheBackground() throws Exception {
        final AtomicReference<String> source = new AtomicReference<>("first");
        final AtomicInteger computations = new AtomicInteger();
        final SingleValueCache<String> cache = _factory.create("test-warmup", 50, () -> {
            computations.incrementAndGet();
            return source.get();
        });
        assertEquals("first", cache.get());

        source.set("second");
        // Sleeping gives the background thread time to run; the value staying "first" and the
        // count staying 1 show that a change in the source alone never triggers a recompute.
        Thread.sleep(300);
        assertEquals("first", cache.get());
        assertEquals(1, computations.get());

        cache.invalidate();
        await().atMost(Duration.ofSeconds(5)).until(() -> "second".equals(cache.get()));
        // A count of 2 means the invalidation caused exactly one recompute, not one per poll or
        // per get.
        assertEquals(2, computations.get());
    }
}
