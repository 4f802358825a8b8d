/*
 * Read-only view of a person's name, where both title getters may return null.
 */
package de.braretix.onx.person.shared.model;

import org.jspecify.annotations.Nullable;

public interface NameSettings {

	String getLastName();

	@Nullable
	String getTitle();

	String getFirstName();

	@Nullable
	String getAdditionalTitle();
}
