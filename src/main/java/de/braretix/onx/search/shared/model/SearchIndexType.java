/*
 * Groups the search service's type names into index categories; the connector sends one reindex
 * request per name in list order.
 */
package de.braretix.onx.search.shared.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public enum SearchIndexType {
	PEOPLE("PROFILE", "USER_GROUP"),
	NEWS("NEWS_CHANNEL", "NEWS_POST"),
	CHAT("CHAT"),
	DRIVE("DRIVE_SHARE", "DRIVE_FOLDER", "DRIVE_FILE"),
	WIKI("WIKI_WIKI", "WIKI_CHAPTER", "WIKI_ARTICLE");

	private final List<String> _searchTypes;

	SearchIndexType(final String... searchTypes) {
		_searchTypes = ImmutableList.copyOf(searchTypes);
	}

	public List<String> getSearchTypes() {
		return _searchTypes;
	}
}
