/*
 * Enum handler that stores each constant by its numeric id in a BIGINT column; the base class
 * builds an id-to-constant index, and Guava's uniqueIndex rejects two constants that share an id.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.EnumWithLongId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractEnumWithLongIdTypeHandlerCallback<E extends Enum<E> & EnumWithLongId> extends AbstractEnumTypeHandlerCallback<Long, E> {

	protected AbstractEnumWithLongIdTypeHandlerCallback(@Nonnull Class<E> clz) {
		super(clz, Types.BIGINT);
	}

	@Override
	protected final Long getWrappedValue(E input) {
		return input.getId();
	}

	@Override
	protected final void setWrappedValue(ParameterSetter setter, Long wrappedValue) throws SQLException {
		setter.setLong(wrappedValue);
	}

	@Override
	protected final Long wrappedValueOf(String s) {
		// Text such as "42" becomes 42L for the lookup; non-numeric text throws
		// NumberFormatException, which valueOf does not catch.
		return Long.valueOf(s);
	}

	@Override
	protected final Long getWrappedValue(ResultGetter getter) throws SQLException {
		return getter.getLong();
	}

}
