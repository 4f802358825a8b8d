package de.braretix.onx.searchnew.business;

/**
 * Central Interface that unifies {@link SearchService} and {@link EntityChildrenSearchService}.
 */
public interface CommonSearchService extends SearchService, EntityChildrenSearchService {}
