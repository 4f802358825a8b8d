package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Parameters for a particular search facet, which extend the facet itself, e.g.
 * "is PERSON in COMMUNITY with id 96".
 */
public interface SubFilter extends Serializable {

  /**
   * Returns whatever the visitor returns. A visitor may return null, for example to drop this
   * filter.
   */
  @CheckForNull
  <T> T accept(@Nonnull SubFilterVisitor<T> visitor);

}
