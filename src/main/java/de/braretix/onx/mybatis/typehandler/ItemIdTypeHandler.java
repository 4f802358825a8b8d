/*
 * Maps ItemId and the three subtypes named in MappedTypes to a string column. It writes the value
 * from asString and reads back through ItemId.parse, so the read type is always ItemId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.polls.model.pollid.PollId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

/**
 * Handles mapping of {@link ItemId} implementations.
 */
@ParametersAreNonnullByDefault
@MappedTypes({ItemId.class, EntityId.class, FeedId.class, PollId.class})
public class ItemIdTypeHandler extends BaseTypeHandler<ItemId> {

  @Override
  public void setNonNullParameter(
      PreparedStatement ps, int i, ItemId parameter, JdbcType jdbcType) throws SQLException {
    // The stored form is whatever asString produces, and ItemId.parse must accept that same text
    // on the way back.
    ps.setString(i, parameter.asString());
  }

  @Override
  public ItemId getNullableResult(ResultSet rs, String columnName) throws SQLException {
    String string = rs.getString(columnName);
    // No null check is made here, so SQL NULL reaches ItemId.parse as a null string.
    return ItemId.parse(string);
  }

  @Override
  public ItemId getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
    String string = rs.getString(columnIndex);
    // This is the same parse as the by-name read, with the column addressed by its 1-based
    // position.
    return ItemId.parse(string);
  }

  @Override
  public ItemId getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
    String string = cs.getString(columnIndex);
    return ItemId.parse(string);
  }
}
