package de.braretix.onx.common.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All parameters in this interface, including relativePath, are non-null by default.
 */
@ParametersAreNonnullByDefault
public interface StorageServerConfig {

	boolean isTrashEnabled();

	@Nonnull
	String getStorageServerUrl();

	/**
	 * URL to the given file on the storage server
	 */
	@Nonnull
	String getUrlWithPath(String relativePath);

}
