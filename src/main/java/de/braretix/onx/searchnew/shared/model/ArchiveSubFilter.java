/*
 * Sub-filter splitting results into archived and non-archived, which dispatches to the visitor's
 * archive branch.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

public enum ArchiveSubFilter implements SubFilter {
  ARCHIVED,
  NON_ARCHIVED;

  /**
   * Looks a constant up by its name through the Enums2 index. Unknown names yield null instead of
   * throwing.
   */
  public static final Function<String, ArchiveSubFilter> FROM_NAME = Functions.forMap(Enums2.index(values()), null);

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitArchiveSubFilter(this);
  }
}
