/*
 * Visitor over federated search result entries. Badge models and OpenSearch entries each get their
 * own callback, and either callback may return null.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface FederatedSearchResultEntryVisitor<T>
{

	@CheckForNull
	T visitSearchResultBadgeModel(@Nonnull SearchResultBadgeModel<?, ?> model);

	@CheckForNull
	T visitOpenSearchResultEntry(@Nonnull OpenSearchResultEntry searchResultEntry);

}
