/*
 * Turns OpenSearch feed entries from a SharePoint source into federated search results. It
 * rewrites each entry's link and description with the configured regex replacements and drops
 * entries that have no title or link.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sun.syndication.feed.synd.SyndEntry;

import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class SharePointSearchService extends OpenSearchSearchService {
	private Map<String, String> _replacements = Maps.newHashMap();

	@Override
	protected ImmutableList<FederatedSearchResultEntry> transformResults(int offset, List<SyndEntry> entries) {
		// Lists.transform is lazy. ImmutableList.copyOf makes it run the function once per entry.
		// The notNull filter then removes null entries and entries without a title or link.
		List<FederatedSearchResultEntry> results = Lists.transform(entries, _sharepointToResultEntryFunction);
		return ImmutableList.copyOf(Iterables.filter(results, Predicates.notNull()));
	}

	private final Function<SyndEntry, FederatedSearchResultEntry> _sharepointToResultEntryFunction = new Function<SyndEntry, FederatedSearchResultEntry>() {
		@Override
		public FederatedSearchResultEntry apply(SyndEntry entry) {
			if (entry == null) {
				return null;
			}
			final String title = entry.getTitle();
			String url = entry.getLink();
			if (title != null && url != null) {
				url = applyReplacements(url);
				// An entry without a description still produces a result, with empty content.
				String content = "";
				if (entry.getDescription() != null) {
					content = applyReplacements(entry.getDescription().getValue());
				}
				return createResult(title, url, content);
			}
			return null;
		}

		@Nonnull
		private final String applyReplacements(@Nonnull String original) {
			String toReplace = original;
			for (java.util.Map.Entry<String, String> replacement : _replacements.entrySet()) {
				toReplace = toReplace.replaceAll(replacement.getKey(), replacement.getValue());
			}
			return toReplace;
		}
	};

	public void setReplacements(@Nonnull Map<String, String> replacements) {
		// Stores the caller's map itself, so later changes to that map affect the replacements
		// applied.
		this._replacements = replacements;
	}
}
