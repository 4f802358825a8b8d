package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * Identifies one configured filter of the search text box.
 */
public class SearchTextBoxFilterId extends StringId {

  private static final long serialVersionUID = 1L;

  /** for serialization. */
  @Deprecated
  public SearchTextBoxFilterId() {
  }

  public SearchTextBoxFilterId(@Nonnull final String id) {
    super(id);
  }
}
