/*
 * Marks a search result entry that federated search visitors can dispatch on through invite, whose
 * result may be null.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface FederatedSearchResultEntry extends SearchResultEntry {
    @CheckForNull
    <V> V invite(@Nonnull FederatedSearchResultEntryVisitor<V> visitor);
}
