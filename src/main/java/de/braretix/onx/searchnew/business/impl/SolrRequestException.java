package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.shared.model.SearchableId;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Reports failed Solr requests in one of two forms: as a single cause with an empty error map, or
 * as a multimap of exceptions keyed by searchable id.
 */
public class SolrRequestException extends Exception {

	private static final long serialVersionUID = 7182961516121291009L;
	
	private final ImmutableSetMultimap<SearchableId, Exception> _errors;
	
	public SolrRequestException(@Nonnull Throwable cause) {
		super(cause);
		_errors = ImmutableSetMultimap.of();
	}

	public SolrRequestException(@Nonnull ImmutableSetMultimap<SearchableId, Exception> errors) {
		// The cause is the first exception in the multimap's iteration order, or null if the
		// multimap is empty.
		super(message(errors), Iterables.getFirst(errors.values(), null));
		_errors = errors;
	}
	
	@Nonnull
	private static String message(@Nonnull ImmutableSetMultimap<SearchableId, Exception> errors) {
		// Starts empty and becomes "\n" after the first entry, so entries are separated without a
		// leading break. For example, two entries give "Error for id1: m1\nError for id2: m2".
		String linebreak = "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<SearchableId, Exception> errorEntry : errors.entries()) {
			sb.append(linebreak).append("Error for ").append(errorEntry.getKey()).append(": ").append(errorEntry.getValue().getMessage());
			linebreak = "\n";
		} 
		return sb.toString();
	}
	
	@Nonnull
	public ImmutableSetMultimap<SearchableId, Exception> getErrors() {
		return _errors;
	}

}
