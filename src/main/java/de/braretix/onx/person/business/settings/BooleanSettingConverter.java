/*
 * Maps Boolean settings to and from text; only the exact string "true" reads back as true.
 */
package de.braretix.onx.person.business.settings;

public class BooleanSettingConverter implements SettingsConverter<Boolean> {

	@Override public String convertToString(Boolean val) {
		return val.toString();
	}

	@Override public Boolean convertFromString(String dbValue) {
		return dbValue == null
				? null
				: "true".equals(dbValue);
	}
}
