/*
 * String handler that keeps empty strings distinct from null in the database: an empty value is
 * written as a marker string, and the marker is parsed back to an empty string, while null is
 * written as a string null.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;

import java.sql.SQLException;

import javax.annotation.Nonnull;

/**
 * writes an empty value as {@link AbstractEmptyValueStringTypeHandlerCallback#DB_EMPTY_STRING}
 * 
 * a null value is what represents an empty/none value
 *
 */
public abstract class AbstractEmptyValueStringTypeHandlerCallback extends AbstractTypeHandlerCallback<String> {

	private static final String DB_EMPTY_STRING = "$EMPTY$";

	private static final String EMPTY_STRING = "";

	protected AbstractEmptyValueStringTypeHandlerCallback(@Nonnull Class<String> clz, int sqlType) {
		super(clz, sqlType);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final String parameter) throws SQLException {
		// setParameter already binds null itself through setNull, so this branch only runs when
		// setValue is called directly.
		if (parameter == null) {
			setter.setString(null);
		} else if (parameter.isEmpty()) {
			setter.setString(DB_EMPTY_STRING);
		} else {
			setter.setString(parameter);
		}
	}

	@Override
	protected String parseValue(final String s) {
		if (DB_EMPTY_STRING.equals(s)) {
			return EMPTY_STRING;
		}
		return s;
	}

}
