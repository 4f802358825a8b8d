/*
 * Turns a SCIM SearchRequest into a ScimPageRequest for users or groups. The shared builder
 * converts the one-based startIndex into a zero-based offset and sorts ascending unless DESCENDING
 * is asked for. Each entry point first maps sortBy to a storage sort path and rejects unsupported
 * values with IllegalArgumentException. User attributes become pipe-separated paths through
 * toJsonPath, while groups accept only displayName, which is mapped to name.
 */
package de.braretix.onx.scim.util;

import com.google.common.base.MoreObjects;
import com.unboundid.scim2.common.messages.SearchRequest;
import com.unboundid.scim2.common.messages.SortOrder;

import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

public final class PaginationUtils {

	/**
	 * Only letters, digits, dot, colon, underscore and hyphen are allowed, which covers plain,
	 * dotted and URN-qualified attribute names.
	 */
	private static final Pattern SAFE_SORT_BY = Pattern.compile("^[a-zA-Z0-9.:_-]+$");
	private static final String SCIM_GROUP_NAME_ATTRIBUTE = "displayName";
	private static final String JUST_GROUP_NAME_ATTRIBUTE = "name";
	private static final String EXTENSION_URN_PREFIX = "urn:ietf:params:scim:schemas:extension:";

	private PaginationUtils() {
	}

	public static ScimPageRequest getUserPageRequest(final SearchRequest searchRequest) {
		return getPageRequest(searchRequest, toUserSortPath(searchRequest.getSortBy()));
	}

	public static ScimPageRequest getGroupPageRequest(final SearchRequest searchRequest) {
		return getPageRequest(searchRequest, toGroupSortPath(searchRequest.getSortBy()));
	}

	private static ScimPageRequest getPageRequest(final SearchRequest searchRequest, final @Nullable String sortPath) {
		// A missing or non-positive startIndex becomes 1. For example, startIndex 0 with count 10
		// gives offset 0, and startIndex 21 gives offset 20.
		final int startIndex = Math.max(1, MoreObjects.firstNonNull(searchRequest.getStartIndex(), 1));
		final Integer count = searchRequest.getCount();
		final boolean ascending = searchRequest.getSortOrder() != SortOrder.DESCENDING;
		// Sorting applies whenever sortBy was sent, even without sortOrder; a missing
		// order sorts ascending.
		final String effectiveSortPath = sortPath;

		// Without count the request is unpaged: limit and offset are both null even if startIndex
		// was sent.
		return count == null
				? new ScimPageRequest(null, null, effectiveSortPath, ascending)
				: new ScimPageRequest(count, startIndex - 1, effectiveSortPath, ascending);
	}

	private static @Nullable String toUserSortPath(final @Nullable String sortBy) {
		if (sortBy == null) {
			return null;
		}
		if (!SAFE_SORT_BY.matcher(sortBy).matches()) {
			throw new IllegalArgumentException("Invalid sortBy parameter: " + sortBy);
		}
		return toJsonPath(sortBy);
	}

	public static String toJsonPath(final String attributePath) {
		// For extension URNs the last colon separates the schema from the attribute, so dots in
		// the schema version stay. For example,
		// urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:manager.value becomes
		// urn:ietf:params:scim:schemas:extension:enterprise:2.0:User|manager|value.
		if (attributePath.startsWith(EXTENSION_URN_PREFIX)) {
			final int splitIndex = attributePath.lastIndexOf(':');
			final String schemaUrn = attributePath.substring(0, splitIndex);
			final String attribute = attributePath.substring(splitIndex + 1);
			// A trailing colon leaves an empty attribute, and then the schema URN alone is
			// returned.
			return attribute.isEmpty() ? schemaUrn : schemaUrn + '|' + attribute.replace('.', '|');
		}
		// Core attributes just swap dots for pipes, so name.givenName becomes name|givenName.
		return attributePath.replace('.', '|');
	}

	private static @Nullable String toGroupSortPath(final @Nullable String sortBy) {
		if (sortBy == null) {
			return null;
		}
		// The match is exact and case-sensitive.
		if (!SCIM_GROUP_NAME_ATTRIBUTE.equals(sortBy)) {
			throw new IllegalArgumentException("Invalid sortBy parameter: \"" + sortBy + "\". Groups can only be sorted by \"" + SCIM_GROUP_NAME_ATTRIBUTE + "\"");
		}
		return JUST_GROUP_NAME_ATTRIBUTE;
	}

}
