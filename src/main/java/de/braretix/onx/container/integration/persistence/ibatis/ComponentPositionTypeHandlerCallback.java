/*
 * Binds AbstractEnumWithLongIdTypeHandlerCallback to ComponentPosition by passing its class token
 * to the superclass, so all conversion behaviour comes from that base.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumWithLongIdTypeHandlerCallback;
import de.braretix.onx.container.shared.model.ComponentPosition;

public class ComponentPositionTypeHandlerCallback
    extends AbstractEnumWithLongIdTypeHandlerCallback<ComponentPosition>
{
  public ComponentPositionTypeHandlerCallback()
  {
    super( ComponentPosition.class );
  }
}
