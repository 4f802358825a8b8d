package de.braretix.superoperty;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

/**
 * Oracle considers an empty string as equal to
 * NULL. So this TypeHandlerCallback is to be used for any String which may be
 * empty and the result/parameter State of empty and NULL are different and need
 * to be preserved.
 */
public class OracleEmptyStringTypeHandlerCallback implements TypeHandlerCallback {
	/** Replacement string for store empty Strings in the Database. */
	private static final String DB_EMPTY_STRING = "$EMPTY$";
	private static final String EMPTY_STRING = "";

	/**
	 * setParameter handles null itself, so the null branch runs only when this is called from
	 * elsewhere.
	 */
	protected void setValue(@Nonnull ParameterSetter setter, @Nonnull String parameter)
			throws SQLException {
		if (parameter == null) {
			setter.setString(null);
		} else if (parameter.isEmpty()) {
			// Empty strings are written as the marker so Oracle does not store them as NULL. A
			// non-empty value equal to the marker is written unchanged and reads back as empty.
			setter.setString(DB_EMPTY_STRING);
		} else {
			setter.setString(parameter);
		}
	}

	@Override
	public final void setParameter(ParameterSetter setter, Object parameter)
			throws SQLException {
		if (parameter == null) {
			setter.setNull(Types.CHAR);
		} else {
			// Non-String input fails with IllegalArgumentException, not SQLException.
			if (!(parameter instanceof String)) {
				throw new IllegalArgumentException("Wrong Type supplied: "
						+ parameter.getClass() + " expected java.lang.String");
			}
			final String value = (String) parameter;
			this.setValue(setter, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.extensions.TypeHandlerCallback#valueOf(java.lang.String)
	 */
	@Override
	public final String valueOf(final String value) {
		return DB_EMPTY_STRING.equals(value) ? EMPTY_STRING : value;
	}

	@Override
	public final String getResult(ResultGetter getter) throws SQLException {
		// getString must run before wasNull, because wasNull reports on the last column read.
		final String result = valueOf(getter.getString());
		if (getter.wasNull()) {
			return null;
		}
		return result;
	}
}
