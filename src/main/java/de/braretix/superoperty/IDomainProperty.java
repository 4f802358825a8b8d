/*
 * Describes a per-domain override value tied to a base property by its id.
 */
package de.braretix.superoperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IDomainProperty {

	@CheckForNull
	String getOverriddenValue();

	@Nonnull
	String getDomain();

	@Nonnull
	Long getBasePropertyId();
}
