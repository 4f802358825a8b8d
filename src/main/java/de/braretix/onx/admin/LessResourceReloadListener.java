/*
 * Callback through which a LessResourceReloadSource makes its implementer drop cached resources.
 */
package de.braretix.onx.admin;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LessResourceReloadListener {

	void clearCachedResources();
}
