/*
 * Converts PersonId values to and from a numeric column. It writes the long id as a BigDecimal and
 * narrows what it reads back to a long. BaseTypeHandler handles null parameters itself, so the
 * write path only ever receives a non-null PersonId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.common.shared.model.PersonId;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

/**
 * Handles mapping of {@link PersonId} values.
 */
@ParametersAreNonnullByDefault
@MappedTypes(PersonId.class)
public class PersonIdTypeHandler extends BaseTypeHandler<PersonId> {

  @Override
  public void setNonNullParameter(
      PreparedStatement ps, int i, PersonId parameter, JdbcType jdbcType) throws SQLException {
    // BigDecimal.valueOf(long) is exact, so an id of 42 is bound as the decimal 42 with no scale.
    ps.setBigDecimal(i, BigDecimal.valueOf(parameter.getId()));
  }

  @Override
  public PersonId getNullableResult(ResultSet rs, String columnName) throws SQLException {
    BigDecimal bigDecimal = rs.getBigDecimal(columnName);
    // SQL NULL yields null rather than a PersonId. longValue drops any fractional part and keeps
    // only the low 64 bits of values outside the long range.
    return bigDecimal == null ? null : PersonId.valueOf(bigDecimal.longValue());
  }

  @Override
  public PersonId getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
    BigDecimal bigDecimal = rs.getBigDecimal(columnIndex);
    // This is the same conversion as the by-name read, with the column addressed by its 1-based
    // position.
    return bigDecimal == null ? null : PersonId.valueOf(bigDecimal.longValue());
  }

  @Override
  public PersonId getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
    BigDecimal bigDecimal = cs.getBigDecimal(columnIndex);
    // This variant reads a stored-procedure OUT parameter, with the same null handling and
    // narrowing.
    return bigDecimal == null ? null : PersonId.valueOf(bigDecimal.longValue());
  }
}
