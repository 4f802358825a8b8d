/*
 * Handler for id objects wrapping a string, bound and read as VARCHAR; reading builds the id
 * through its public constructor taking a String.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.StringId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractStringIdTypeHandlerCallback<I extends StringId> extends AbstractWrappedTypeHandlerCallback<String, I> {

	protected AbstractStringIdTypeHandlerCallback(@Nonnull Class<I> clz) {
		super(String.class, clz, Types.VARCHAR);
	}

	@Override
	protected void setWrappedValue(ParameterSetter setter, String id) throws SQLException {
		setter.setString(id);
	}

	@Override
	protected String parseWrappedValue(String s) {
		return s;
	}

	@Override
	protected String getWrappedValue(ResultGetter getter) throws SQLException {
		// A SQL NULL gives a null string, which the base class turns into a null id without
		// calling the constructor.
		return getter.getString();
	}

	@Override
	protected String extractWrappedValue(I parameter) {
		return parameter.getId();
	}

}
