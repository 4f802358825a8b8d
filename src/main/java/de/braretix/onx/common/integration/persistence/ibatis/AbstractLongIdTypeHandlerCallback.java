/*
 * Handler for id objects wrapping a long, bound and read as BIGINT; reading builds the id through
 * its public constructor taking a primitive long, because Long.TYPE is passed as the wrapped
 * class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.LongId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractLongIdTypeHandlerCallback<I extends LongId> extends AbstractWrappedTypeHandlerCallback<Long, I> {

	protected AbstractLongIdTypeHandlerCallback(@Nonnull Class<I> clz) {
		super(Long.TYPE, clz, Types.BIGINT);
	}

	@Override
	protected void setWrappedValue(ParameterSetter setter, Long id) throws SQLException {
		setter.setLong(id);
	}

	@Override
	protected Long parseWrappedValue(String s) {
		return Long.valueOf(s);
	}

	@Override
	protected Long getWrappedValue(ResultGetter getter) throws SQLException {
		// getLong gives 0 for SQL NULL, but getResult then returns null via wasNull rather than an
		// id of 0.
		return getter.getLong();
	}

	@Override
	protected Long extractWrappedValue(I parameter) {
		return parameter.getId();
	}

}
