/*
 * Read-only view of one OpenSearch result: a title and a link marked non-null, plus a description
 * that may be null.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface OpenSearchResultEntry {
  
  @Nonnull
  String getTitle();
  
  @Nonnull
  String getLink();
  
  @CheckForNull
  String getDescription();
}
