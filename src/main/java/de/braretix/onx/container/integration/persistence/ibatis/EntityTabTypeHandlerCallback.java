/*
 * Converts EntityTab to and from a VARCHAR column. It writes the tab's getName() and resolves
 * strings back to tabs through EntityTabUtils.fromName, reading null or empty column values as no
 * tab.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.base.Strings;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;

import java.sql.SQLException;
import java.sql.Types;

public class EntityTabTypeHandlerCallback
    extends AbstractTypeHandlerCallback<EntityTab>
{
  public EntityTabTypeHandlerCallback()
  {
    super( EntityTab.class, Types.VARCHAR );
  }

  @Override
  protected void setValue( final ParameterSetter setter,
      final EntityTab parameter ) throws SQLException
  {
    setter.setString( parameter.getName() );
  }

  @Override
  protected EntityTab parseValue( final String value )
  {
    return EntityTabUtils.fromName( value );
  }

  @Override
  protected EntityTab getValue( final ResultGetter getter )
      throws SQLException
  {
    final String tabName = getter.getString();
    // Guava's isNullOrEmpty makes both SQL NULL and an empty string come back as null, so for
    // example "" never reaches fromName. parseValue above has no such guard and passes its value
    // straight through.
    return Strings.isNullOrEmpty( tabName ) ? null
        : EntityTabUtils.fromName( tabName );
  }
}
