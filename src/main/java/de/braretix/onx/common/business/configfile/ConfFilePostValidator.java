package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;

/**
 * A validator for the onx.conf file.
 * 
 */
public interface ConfFilePostValidator {
	
	/**
	 * Validates the given config file.
	 * 
	 * @param confFile
	 *        the loaded config file
	 */
	public abstract void validate(@Nonnull ConfFile confFile)
			throws LoadConfigFileException;

}
