package de.braretix.onx.person.business.settings;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link SettingsConverter} that uses the {@link Enum#name()} method to
 * convert into a {@link String}
 *
 * @param <T> the enum
 */
@ParametersAreNonnullByDefault
public class EnumSettingConverter<T extends Enum<T>> implements SettingsConverter<T> {

	/**
	 * The class is kept because Enum.valueOf needs the concrete enum type at run time.
	 */
	private final Class<T> _clazz;

	public EnumSettingConverter(final Class<T> clazz) {
		_clazz = clazz;
	}

	@Override public String convertToString(final T val) {
		return val.name();
	}

	/**
	 * Expects the exact constant name that convertToString wrote; an unknown name makes
	 * Enum.valueOf throw IllegalArgumentException.
	 */
	@Override public T convertFromString(final String dbValue) {
		return Enum.valueOf(_clazz, dbValue);
	}
}
