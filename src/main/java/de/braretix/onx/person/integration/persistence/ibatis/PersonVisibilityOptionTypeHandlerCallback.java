/*
 * Converts PersonVisibilityOption enum values to and from database columns for iBatis: writes
 * store the option's numeric id as a long, while reads fetch the column as a string and match it
 * against each option's id, yielding null when the column is null or no option matches.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import de.braretix.onx.person.shared.model.PersonVisibilityOption;

import java.sql.SQLException;

public class PersonVisibilityOptionTypeHandlerCallback
	implements TypeHandlerCallback {

	public void setParameter(ParameterSetter setter, Object parameter)
		throws SQLException {
		if (parameter == null) {
			setter.setObject(null);
			return;
		}
		PersonVisibilityOption option = (PersonVisibilityOption) parameter;
		setter.setLong(option.getId());
	}

	private PersonVisibilityOption getById(String idString) {
		if (idString == null) {
			return null;
		}
		PersonVisibilityOption[] lst = PersonVisibilityOption.values();

		for (PersonVisibilityOption visibilityOption : lst) {
			// Matching is textual, so a stored value such as "01" would not match an id of 1,
			// whose string form is "1".
			if (String.valueOf(visibilityOption.getId())
				.equals(idString)) {
				return visibilityOption;
			}
		}
		return null;
	}

	@Override
	public Object getResult(ResultGetter getter) throws SQLException {
		String id = getter.getString();
		if (id != null) {
			return getById(id);
		}

		return null;
	}

	@Override
	public Object valueOf(String s) {
		return getById(s);
	}
}
