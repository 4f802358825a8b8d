/*
 * Binds AbstractEnumByNameTypeHandlerCallback to EntityAnchorComponent by handing
 * EntityAnchorComponent.class to the superclass, so reads and writes of this type use that base's
 * conversion.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;

/**
 * Maps EntityAnchorComponents to Strings.
 *
 */
public class EntityAnchorComponentTypeHandlerCallback extends
    AbstractEnumByNameTypeHandlerCallback<EntityAnchorComponent>
{
  public EntityAnchorComponentTypeHandlerCallback()
  {
    super( EntityAnchorComponent.class );
  }
}
