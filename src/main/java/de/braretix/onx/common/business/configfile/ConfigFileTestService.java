package de.braretix.onx.common.business.configfile;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.parser.ConfFileSource;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Special interface to load test onx.conf files.
 */
@ParametersAreNonnullByDefault
@VisibleForTesting
public interface ConfigFileTestService extends ConfigFileService {

	/**
	 * Loads the config file with the given name relative to the test config
	 * folder.
	 * 
	 * @param path
	 *        the relative path of the config file.
	 * @throws LoadConfigFileException
	 *         if loading a configuration failed.
	 */
	void loadConfigFile(final String path)
			throws LoadConfigFileException;

	/**
	 * Declared non-null; it uses the same source type that loadConfigFiles takes.
	 */
	@Nonnull
	ImmutableList<ConfFileSource> getConfigSources();

	/**
	 * Unlike loadConfigFile, this declares no LoadConfigFileException.
	 */
	void loadConfigFiles(ConfFileSource... sources);

}
