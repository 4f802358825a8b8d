package de.braretix.onx.scim.util;

import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.NotImplementedException;
import com.unboundid.scim2.common.filters.Filter;
import com.unboundid.scim2.common.filters.PresentFilter;
import com.unboundid.scim2.common.messages.SearchRequest;

import org.jspecify.annotations.Nullable;

import tools.jackson.databind.node.ValueNode;

public class FilterUtils {

	/**
	 * Extracts the comparison value using Filter.getComparisonValue() and returns
	 * it as a String using ValueNode.asText().
	 * Returns null if the request has no filter, the filter has no comparison value or the value is an empty string.
	 *
	 * @param searchRequest the search request containing the filter
	 * @return String representation of the comparison value, or null
	 */
	public static @Nullable String getFilterComparisonValue(final SearchRequest searchRequest) throws NotImplementedException, BadRequestException {
		final String rawFilter = searchRequest.getFilter();
		// An absent or blank filter means "no filter" and returns null instead of an error.
		if (rawFilter == null || rawFilter.isBlank()) {
			return null;
		}

		final Filter filter = Filter.fromString(rawFilter);
		return getFilterComparisonValue(filter);
	}

	public static @Nullable String getFilterComparisonValue(final @Nullable Filter filter) throws NotImplementedException {
		if (filter == null) {
			return null;
		}
		final ValueNode node = filter.getComparisonValue();
		if (node != null) {
			// asText(null) turns a JSON null comparison value into null rather than the text
			// "null".
			final String text = node.asText(null);
			// An empty string counts as absent, so validateFilter rejects a filter such as eq "".
			if (text != null && !text.isEmpty()) {
				return text;
			}
		}

		return null;
	}

	public static boolean needsComparisonValue(final Filter filter) {
		// Only a present (pr) filter has no operand; every other filter type is treated as needing
		// one.
		return !(filter instanceof PresentFilter);
	}

	public static Path requireAttributePath(@Nullable Path attributePath) throws BadRequestException {
		if (attributePath == null) {
			throw new BadRequestException("Filter requires a non-empty attribute path");
		}
		return attributePath;
	}

	public static void validateFilter(Filter filter) throws NotImplementedException, BadRequestException {
		// Logical (and, or, not) and complex value filters are rejected before the value is
		// checked.
		if (!filter.isComparisonFilter() && !filter.isPresentFilter()) {
			throw new NotImplementedException("Only comparison and present filters are supported.");
		}
		var comparisonValue = getFilterComparisonValue(filter);
		if (needsComparisonValue(filter) && comparisonValue == null) {
			throw new BadRequestException("Filter " + filter.getFilterType() + " requires a non-empty comparison value");
		}
	}

}
