package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;

/**
 * Accessing and loading of the onx.conf file.
 * 
 */
public interface ConfigFileService {
	
	/**
	 * Ensures that the JuCo config files are loaded and sets
	 * these files as {@link ConfFile}.
	 * 
	 * @throws LoadConfigFileException
	 *         if loading a configuration failed.
	 */
	void loadJuCoConfigFiles() throws LoadConfigFileException;

	/**
	 * Returns the loaded onx.conf file.
	 */
	@Nonnull
	ConfFile getConfigFile();
	
}
