/*
 * Reads a GlobalId spread over two adjacent result columns, a numeric id followed by an ItemType
 * name, and rebuilds it with GlobalId.create. Writing is refused, so callers store the id and type
 * as separate parameters. A SQL NULL in either column yields null.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.engine.type.TypeHandler;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.NotImplementedException;

public class GlobalIdTypeHandler implements TypeHandler
{
  @Override
  public void setParameter( final PreparedStatement ps, final int i,
      final Object parameter, final String jdbcType ) throws SQLException
  {
    // Every call throws, so no statement can bind a GlobalId directly.
    throw new NotImplementedException(
        "Saving GlobalId is not implemented. Save the type and id manually." );
  }

  @Override
  public Object getResult( final ResultSet rs, final String columnName )
      throws SQLException
  {
    // The column name must list the id column, then the type column, separated by a comma. For
    // example, "ID,TYPE" gives cols[0]="ID" and cols[1]="TYPE". A name without a comma throws
    // ArrayIndexOutOfBoundsException on cols[1].
    final String[] cols = columnName.split( "," );
    final long id = rs.getLong( cols[0] );
    // getLong returns 0 for SQL NULL, so wasNull is what tells a missing id apart from id 0.
    if ( rs.wasNull() )
      return null;
    final String typeName = rs.getString( cols[1] );
    if ( rs.wasNull() )
      return null;
    final ItemType type = ItemType.valueOf( typeName );
    return GlobalId.create( id, type );
  }

  @Override
  public Object getResult( final ResultSet rs, final int columnIndex )
      throws SQLException
  {
    final long id = rs.getLong( columnIndex );
    if ( rs.wasNull() )
      return null;
    // The type name is read from the next column: index 3 reads the id at 3 and the type name at
    // 4.
    final String typeName = rs.getString( columnIndex + 1 );
    if ( rs.wasNull() )
      return null;
    final ItemType type = ItemType.valueOf( typeName );
    return GlobalId.create( id, type );
  }

  @Override
  public Object getResult( final CallableStatement cs, final int columnIndex )
      throws SQLException
  {
    final long id = cs.getLong( columnIndex );
    if ( cs.wasNull() )
      return null;
    final String typeName = cs.getString( columnIndex + 1 );
    if ( cs.wasNull() )
      return null;
    final ItemType type = ItemType.valueOf( typeName );
    return GlobalId.create( id, type );
  }

  @Override
  public Object valueOf( final String s )
  {
    return GlobalId.parse( s );
  }

  @Override
  public boolean equals( final Object object, final String string )
  {
    return ( ( object == null ) && ( string == null ) )
        || ( ( object != null ) && object.toString().equals( string ) );
  }
}
