package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Represents a set of capabilities an search provider is capable to determine.
 *
 */
public interface SearchProviderCapabilities {

	/**
	 * @return search providers pager type
	 */
	@Nonnull
	public PagerType getPagerType();

	/**
	 * @return <code>true</code> if search provider supports sorting and filters, <code>false</code> otherwise
	 */
	public boolean doesSupportSortAndFilters();
}
