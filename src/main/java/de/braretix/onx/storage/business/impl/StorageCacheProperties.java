/*
 * Spring Boot binds these settings from the "storageserver.response-cache" prefix: a time-to-live
 * and a maximum weight, each with a default used when the property is not set.
 */
package de.braretix.onx.storage.business.impl;

import java.time.Duration;

import org.hibernate.validator.constraints.time.DurationMin;
import org.jspecify.annotations.NonNull;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;

@ConfigurationProperties(prefix = "storageserver.response-cache")
public class StorageCacheProperties {

    /**
     * The constraint admits zero and rejects only negative durations.
     */
    @DurationMin(millis = 0L)
    private @NonNull Duration _ttl = Duration.ofSeconds(60);
    /**
     * DataSize megabytes are binary, so the default is 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private @NonNull DataSize _maxWeight = DataSize.ofMegabytes(5);

    public StorageCacheProperties() {}

    /**
     * Both defaults are replaced, and the arguments are stored as given.
     */
    public StorageCacheProperties(final @NonNull Duration ttl, final @NonNull DataSize maxWeight) {
        _ttl = ttl;
        _maxWeight = maxWeight;
    }

    /** @return the ttl */
    public Duration ttl() {
        return _ttl;
    }

    /** @param ttl the ttl to set */
    public void setTtl(final @NonNull Duration ttl) {
        _ttl = ttl;
    }

    /** @return the maxWeight */
    public DataSize maxWeight() {
        return _maxWeight;
    }

    /** @param maxWeight the maxWeight to set */
    public void setMaxWeight(final @NonNull DataSize maxWeight) {
        _maxWeight = maxWeight;
    }
}
