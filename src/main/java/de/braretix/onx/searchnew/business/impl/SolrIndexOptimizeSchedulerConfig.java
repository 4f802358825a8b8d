/*
 * Creates the optimize scheduler bean only on the cluster master node, so at most that node runs
 * the scheduled optimization.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ParametersAreNonnullByDefault
@Configuration
public class SolrIndexOptimizeSchedulerConfig {
	@Bean
	@Nullable
	public SolrIndexOptimizeScheduler solrOptimizeScheduler(ClusterConfiguration configuration, SearchService searchService) {
		// On non-master nodes the bean method returns null, so no scheduled optimization is set up
		// there.
		if (!configuration.isMaster()) {
			// Only the master can be used for optimizing the index
			return null;
		}
		return new SolrIndexOptimizeScheduler(searchService);
	}
}
