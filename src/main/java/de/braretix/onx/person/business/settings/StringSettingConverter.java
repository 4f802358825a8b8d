/*
 * Identity converter: string settings are stored and read back unchanged.
 */
package de.braretix.onx.person.business.settings;

public class StringSettingConverter implements SettingsConverter<String> {

	@Override public String convertToString(final String val) {
		return val;
	}

	@Override public String convertFromString(final String dbValue) {
		return dbValue;
	}

}
