/*
 * Holds one set of URL link strings and one set of URL label strings together, with EMPTY as a
 * shared instance whose two sets are both empty.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

final class UrlLinksAndLabels {

	public static final UrlLinksAndLabels EMPTY = new UrlLinksAndLabels(ImmutableSet.of(), ImmutableSet.of());

	final ImmutableSet<String> _urlLinks;

	final ImmutableSet<String> _urlLabels;

	public UrlLinksAndLabels(@Nonnull ImmutableSet<String> urlLinks, @Nonnull ImmutableSet<String> urlLabels) {
		this._urlLabels = urlLabels;
		this._urlLinks = urlLinks;
	}
}
