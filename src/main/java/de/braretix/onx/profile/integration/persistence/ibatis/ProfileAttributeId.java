/*
 * Wraps a profile attribute row's long key in its own type, distinct from other LongId subclasses.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.LongId;

public class ProfileAttributeId extends LongId {
  private static final long serialVersionUID = 1L;

  public ProfileAttributeId(long id) {
    super(id);
  }
}
