/*
 * Builds the workstream publish scheduler bean only when the cluster configuration reports this
 * node as master.
 */
package de.braretix.onx.workstream.business;

import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ParametersAreNonnullByDefault
@Configuration
class WorkstreamMessageSchedulerConfig {

  private static final Logger LOG = LoggerFactory.getLogger(WorkstreamMessageSchedulerConfig.class);

  @Bean
  @Nullable
  WorkstreamMessagePublishScheduler workstreamMessagePublishScheduler(WorkstreamService workstreamService,
                                                                      ClusterConfiguration configuration) {
    if (configuration.isMaster()) {
      LOG.info("Cluster position is MASTER. Creating WorkstreamMessagePublishScheduler...");
      return new WorkstreamMessagePublishScheduler(workstreamService);
    }
    // On other nodes no scheduler instance is created, so scheduled publishing runs only on the
    // master. The Nullable mark permits this null result.
    return null;
  }
}
