/*
 * Binds the shared long-id type handler base to ProfileAttributeId by handing it that class token
 * in the no-argument constructor.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

public class ProfileAttributeIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<ProfileAttributeId> {

  public ProfileAttributeIdTypeHandlerCallback() {
    super(ProfileAttributeId.class);
  }
}
