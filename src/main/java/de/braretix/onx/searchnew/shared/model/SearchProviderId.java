package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * Identifies a search provider, the internal search or a configured external one.
 */
public class SearchProviderId extends StringId {

  private static final long serialVersionUID = 1L;

  /**
   * The id of the internal search, which is always available.
   */
  public static final SearchProviderId JUCO_ID = new SearchProviderId("juco");

  /** for serialization. */
  @Deprecated
  public SearchProviderId() {
  }

  public SearchProviderId(@Nonnull final String id) {
    super(id);
  }
}
