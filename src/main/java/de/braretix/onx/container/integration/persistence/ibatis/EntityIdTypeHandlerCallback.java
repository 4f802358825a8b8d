/*
 * Binds AbstractLongIdTypeHandlerCallback to EntityId by passing EntityId.class to the superclass,
 * leaving all conversion to that base.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.container.shared.model.EntityId;

public class EntityIdTypeHandlerCallback extends
    AbstractLongIdTypeHandlerCallback<EntityId>
{
  public EntityIdTypeHandlerCallback()
  {
    super( EntityId.class );
  }
}
