/*
 * Converts PersonId values to and from numeric database columns, writing the long id as a
 * BigDecimal and reading a BigDecimal column back into a PersonId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.common.shared.model.PersonId;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.jspecify.annotations.Nullable;

@MappedTypes({ PersonId.class })
public class PersonIdTypeHandler extends BaseTypeHandler<PersonId> {

	// MyBatis BaseTypeHandler writes SQL NULL itself for a null parameter, so this method only
	// receives a non-null PersonId.
	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final PersonId parameter, final JdbcType jdbcType) throws SQLException {
		ps.setBigDecimal(i, BigDecimal.valueOf(parameter.getId()));
	}

	@Nullable
	@Override
	public PersonId getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		final BigDecimal bigDecimal = rs.getBigDecimal(columnName);
		return toPersonId(bigDecimal);
	}

	@Nullable
	@Override
	public PersonId getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		final BigDecimal bigDecimal = rs.getBigDecimal(columnIndex);
		return toPersonId(bigDecimal);
	}

	@Nullable
	@Override
	public PersonId getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		final BigDecimal bigDecimal = cs.getBigDecimal(columnIndex);
		return toPersonId(bigDecimal);
	}

	// SQL NULL gives null instead of a PersonId. Otherwise longValue drops any fraction, so a
	// column value of 42 becomes PersonId 42, and so does 42.7.
	@Nullable
	private static PersonId toPersonId(@Nullable final BigDecimal bigDecimal) {
		return bigDecimal == null ? null : PersonId.valueOf(bigDecimal.longValue());
	}

}
