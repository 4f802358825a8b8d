/*
 * Converts EntityMemberRole to and from a VARCHAR column. Writes store the role's getName()
 * string. Both parseValue and result reading turn a string back into a role through
 * EntityMemberRole.valueOf.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.sql.SQLException;
import java.sql.Types;

public class EntityMemberRoleTypeHandlerCallback
    extends AbstractTypeHandlerCallback<EntityMemberRole>
{
  public EntityMemberRoleTypeHandlerCallback()
  {
    super( EntityMemberRole.class, Types.VARCHAR );
  }

  @Override
  protected void setValue( final ParameterSetter setter,
      final EntityMemberRole parameter ) throws SQLException
  {
    setter.setString( parameter.getName() );
  }

  @Override
  protected EntityMemberRole parseValue( final String value )
  {
    return EntityMemberRole.valueOf( value );
  }

  @Override
  protected EntityMemberRole getValue( final ResultGetter getter )
      throws SQLException
  {
    final String roleStr = getter.getString();
    // A SQL NULL column yields a null role instead of reaching valueOf. A non-null string that
    // matches no role is not caught here, so whatever valueOf does with it reaches the caller.
    if ( roleStr == null )
    {
      return null;
    }
    return EntityMemberRole.valueOf( roleStr );
  }
}
