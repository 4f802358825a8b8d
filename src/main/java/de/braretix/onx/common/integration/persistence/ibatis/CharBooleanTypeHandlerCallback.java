/*
 * Boolean handler for a one-character column: true is written as t and false as f, and text reads
 * as true only when its first character, lower-cased, is t.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.SQLException;
import java.sql.Types;

public class CharBooleanTypeHandlerCallback extends AbstractTypeHandlerCallback<Boolean> {

	private static final char YES = 't';
	private static final char NO = 'f';

	private static final String YES_STRING = new String(new char[] { YES });
	private static final String NO_STRING = new String(new char[] { NO });

	public CharBooleanTypeHandlerCallback() {
		super(Boolean.class, Types.CHAR);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final Boolean parameter) throws SQLException {
		if (parameter == null) {
			setter.setString(null);
		} else {
			setter.setString(parameter ? YES_STRING : NO_STRING);
		}
	}

	@Override
	protected Boolean parseValue(final String s) {
		// For example "T" and "true" give true, while "y", "1" and the empty string give false.
		return s == null ? Boolean.FALSE : Boolean.valueOf(s.length() > 0 && s.toLowerCase().charAt(0) == YES);
	}

	@Override
	@SuppressFBWarnings(value = "NP_BOOLEAN_RETURN_NULL", justification = "this is a type handler, we translate and null is null!")
	protected Boolean getValue(final ResultGetter getter) throws SQLException {
		final String s = getter.getString();
		// SQL NULL stays null here instead of becoming false through parseValue.
		return s != null ? parseValue(s) : null;
	}
}
