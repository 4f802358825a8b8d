/*
 * Enum handler that stores each constant by its name in a VARCHAR column; the base class indexes
 * every constant by name, and values read back are looked up in that index.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractEnumByNameTypeHandlerCallback<E extends Enum<E>> extends AbstractEnumTypeHandlerCallback<String, E> {

	protected AbstractEnumByNameTypeHandlerCallback(@Nonnull Class<E> clz) {
		super(clz, Types.VARCHAR);
	}

	@Override
	protected final String getWrappedValue(E input) {
		return input.name();
	}

	@Override
	protected final void setWrappedValue(ParameterSetter setter, String wrappedValue) throws SQLException {
		setter.setString(wrappedValue);
	}

	/**
	 * Text passed to valueOf is already the name, so it goes through unchanged to the lookup.
	 */
	@Override
	protected final String wrappedValueOf(String s) {
		return s;
	}

	@Override
	protected final String getWrappedValue(ResultGetter getter) throws SQLException {
		return getter.getString();
	}

}
