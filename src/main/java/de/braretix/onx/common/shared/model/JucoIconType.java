/*
 * Names an icon by a type string that must not be null.
 */
package de.braretix.onx.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Ein farbiges Status-Icon
 *
 */
public interface JucoIconType extends Serializable {
	@Nonnull
	String getType();
}
