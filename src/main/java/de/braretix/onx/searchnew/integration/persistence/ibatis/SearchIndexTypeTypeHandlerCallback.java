/*
 * Converts SearchIndexType enum values to and from VARCHAR values for iBATIS, using each
 * constant's name as the stored string.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.searchnew.business.model.SearchIndexType;

import java.sql.SQLException;
import java.sql.Types;

public class SearchIndexTypeTypeHandlerCallback extends AbstractTypeHandlerCallback<SearchIndexType> {

	public SearchIndexTypeTypeHandlerCallback() {
		super(SearchIndexType.class, Types.VARCHAR);
	}

	@Override
	protected void setValue(ParameterSetter setter, SearchIndexType parameter) throws SQLException {
		// The stored value is the exact constant name, so renaming a constant leaves existing rows
		// unreadable by valueOf.
		setter.setString(parameter.name());
	}

	@Override
	protected SearchIndexType parseValue(String s) {
		return SearchIndexType.valueOf(s);
	}

	@Override
	protected SearchIndexType getValue(ResultGetter getter) throws SQLException {
		String s = getter.getString();
		// A SQL NULL yields null instead of reaching valueOf, which throws NullPointerException on
		// null; an unknown string still throws IllegalArgumentException.
		if (s == null) {
			return null;
		}
		return SearchIndexType.valueOf(s);
	}

}
