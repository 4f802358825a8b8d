/*
 * Supplies the thread pool bean that the event bus runs listener methods on, sized from the
 * toro.eventBus.maxPoolSize property.
 */
package de.braretix.onx.common.business.events.impl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class JCEventBusConfiguration {

    /**
     * Creates a preconfigured Thread pool for the jcEventBus.
     *
     * @param maxPoolSize
     *          Max pool size.
     * @return the ThreadPoolTaskExecutor
     */
    @Bean(value = "JCEventBusThreadPool")
    @NonNull
    public ThreadPoolTaskExecutor threadPoolTaskExecutor(@Value("${toro.eventBus.maxPoolSize:4}") int maxPoolSize) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max size are both set to the same value, so the pool runs a fixed number of
        // threads, 4 when the property is unset.
        executor.setCorePoolSize(maxPoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        return executor;
    }
}
