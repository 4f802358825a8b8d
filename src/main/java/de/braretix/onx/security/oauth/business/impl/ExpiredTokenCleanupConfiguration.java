/*
 * Registers the expired-token cleanup scheduler as a Spring bean only when the cluster
 * configuration reports this node as master, so only that node runs the scheduled deletion. On any
 * other node the factory method yields null and no scheduler instance exists.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class ExpiredTokenCleanupConfiguration {
    private static final Logger LOG = LoggerFactory.getLogger(ExpiredTokenCleanupConfiguration.class);

    @Bean
    @Nullable
    public ExpiredTokenCleanupScheduler getExpiredTokenCleanupScheduler(ClusterConfiguration configuration,
                                                                        OAuthExpiredTokenService expiredTokenService) {
        if (configuration.isMaster()) {
            LOG.info("Cluster position is MASTER. Creating ExpiredTokenCleanupScheduler...");
            return new ExpiredTokenCleanupScheduler(expiredTokenService);
        }
        // A non-master node reaches this line, logs nothing and gets no usable scheduler.
        return null;
    }
}
