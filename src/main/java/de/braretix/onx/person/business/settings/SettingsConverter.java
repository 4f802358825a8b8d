/*
 * Converts one setting type to and from its stored string form.
 */
package de.braretix.onx.person.business.settings;

import javax.annotation.Nonnull;

public interface SettingsConverter<T> {

	String convertToString(@Nonnull T setting);

	T convertFromString(@Nonnull String dbValue);
}
