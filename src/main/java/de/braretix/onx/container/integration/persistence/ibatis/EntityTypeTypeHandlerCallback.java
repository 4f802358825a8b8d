/*
 * Converts EntityType to and from a VARCHAR column by name. Writes use getName(), parseValue uses
 * valueOf, and result reads use getEntityTypeByName.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.container.shared.model.EntityType;

import java.sql.SQLException;
import java.sql.Types;

public class EntityTypeTypeHandlerCallback
    extends AbstractTypeHandlerCallback<EntityType>
{
  public EntityTypeTypeHandlerCallback()
  {
    super( EntityType.class, Types.VARCHAR );
  }

  @Override
  protected void setValue(
    final ParameterSetter setter,
    final EntityType parameter ) throws SQLException
  {
    setter.setString( parameter.getName() );
  }

  @Override
  protected EntityType parseValue( final String value )
  {
    return EntityType.valueOf( value );
  }

  @Override
  protected EntityType getValue( final ResultGetter getter )
      throws SQLException
  {
    // The raw column string, including null for SQL NULL, goes straight to getEntityTypeByName, so
    // that method alone decides what a missing or unknown name yields.
    return EntityType.getEntityTypeByName( getter.getString() );
  }
}
