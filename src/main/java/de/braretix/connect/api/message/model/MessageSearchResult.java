/*
 * One page of message search results: the query, the paging offset and count, the total hit count,
 * and the teasers on this page.
 */
package de.braretix.connect.api.message.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class MessageSearchResult {
	private final String _searchQuery;
	/**
	 * Nothing ties offset, count or numberOfResults to the teaser list; callers must keep them
	 * consistent.
	 */
	private final int _offset;
	private final int _count;
	private final int _numberOfResults;
	/**
	 * This list's size is not checked against _count.
	 */
	private final ImmutableList<ChatMessageSearchTeaser> _teasers;

	public MessageSearchResult(
		@Nonnull final String searchQuery,
		final int offset,
		final int count,
		final int numberOfResults,
		@Nonnull final ImmutableList<ChatMessageSearchTeaser> teasers
	) {
		_searchQuery = searchQuery;
		_offset = offset;
		_count = count;
		_numberOfResults = numberOfResults;
		_teasers = teasers;
	}

	@Nonnull
	public String getSearchQuery() {
		return _searchQuery;
	}

	public int getOffset() {
		return _offset;
	}

	public int getCount() {
		return _count;
	}

	public int getNumberOfResults() {
		return _numberOfResults;
	}

	@Nonnull
	public ImmutableList<ChatMessageSearchTeaser> getTeasers() {
		return _teasers;
	}
}
