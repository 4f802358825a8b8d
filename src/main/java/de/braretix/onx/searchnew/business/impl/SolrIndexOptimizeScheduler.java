/*
 * Runs the search service's index optimization on a cron schedule.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.searchnew.business.SearchService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.scheduling.annotation.Scheduled;

/**
 * Service responsible for the scheduled optimization of the solr index.
 *
 */
@ParametersAreNonnullByDefault
public class SolrIndexOptimizeScheduler {
	private final SearchService _searchService;

	public SolrIndexOptimizeScheduler(SearchService searchService) {
		this._searchService = searchService;
	}

	/**
	 * Unless the property sets another expression, the default fires at second 0, minute 0, hour
	 * 23 every Sunday.
	 */
	@Scheduled(cron = "${just.search.optimize.time.cronExpression:0 0 23 * * SUN}")
	public void optimizeIndex() {
		_searchService.optimizeIndex();
	}
}
