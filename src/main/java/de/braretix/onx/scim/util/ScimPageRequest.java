/*
 * Paging and sorting options for a SCIM list; startIndex turns the zero-based offset back into
 * SCIM's one-based index.
 */
package de.braretix.onx.scim.util;

import org.jspecify.annotations.Nullable;

public record ScimPageRequest(@Nullable Integer limit, @Nullable Integer offset, @Nullable String sortPath, boolean ascending) {

	public int startIndex() {
		return offset == null ? 1 : offset + 1;
	}

}
