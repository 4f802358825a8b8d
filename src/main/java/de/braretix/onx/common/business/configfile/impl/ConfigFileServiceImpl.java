/*
 * Spring service that owns the active parsed configuration. Loading parses and checks the given
 * sources, synchronizes entity types and person roles into the database, and only then publishes
 * the new configuration and source list in volatile fields and posts a change event. At startup it
 * loads the four standard files and registers file watches for those marked reloadable. A watch
 * event arrives through the event bus subscription and triggers a full reload; a failed reload
 * leaves the previous configuration active.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileTestService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileSource;
import de.braretix.onx.common.business.configfile.parser.ConfFileUtil;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("configFileService")
public class ConfigFileServiceImpl implements ServerEventHandler, ConfigFileTestService, InitializingBean
{

	private static final Logger LOG = LoggerFactory.getLogger(ConfigFileServiceImpl.class);

	private final EntityDAO _entityDAO;

	private final JCEventBus _eventBus;

	/**
	 * Null until the first successful load, then replaced as a whole on each reload; volatile so
	 * readers on other threads see the newest one.
	 */
	private volatile ConfFile _confFile;

	/**
	 * Sources behind the current configuration; null before the first successful load.
	 */
	private volatile ImmutableList<ConfFileSource> _sources;

	/**
	 * Passed to the consistency check on every load, so changing it affects only later loads.
	 */
	private boolean _failOnMissingAuthorities;

	private final FileWatchService _fileWatchService;

	private final PersonDAO _personDAO;

	@Autowired
	@ParametersAreNonnullByDefault
	public ConfigFileServiceImpl(
		final EntityDAO entityDAO,
		final PersonDAO personDAO,
		final JCEventBus eventBus,
		@Value("${config.loading.failOnMissingAuthorities}") final boolean failOnMissingAuthorities,
		final FileWatchService fileWatchService)
	{
		_entityDAO = entityDAO;
		_personDAO = personDAO;
		_eventBus = eventBus;
		_failOnMissingAuthorities = failOnMissingAuthorities;
		_fileWatchService = fileWatchService;
	}

	@Override
	public void loadConfigFile(final String fileName)
	{
		// Loads this one file alone, replacing whatever configuration was active.
		loadConfigFiles(ConfFileUtil.requiredUnwatchedSourceOf(fileName));
	}

	@Override
	public void loadJuCoConfigFiles() throws LoadConfigFileException
	{
		loadConfigFiles(JuCoConfigFileSource.values());
	}

	@Override
	public void loadConfigFiles(final ConfFileSource... sources)
	{
		// Parse and check errors propagate here, before any database work or change of state.
		final ConfFile confFile =
			ConfFileUtil.load(sources).checkAndAnalyze(_failOnMissingAuthorities);

		// synchronize entity types
		try
		{
			// The database is synchronized before the new configuration is published, so a DAO
			// failure leaves the old configuration and sources in place.
			_entityDAO.synchronizeEntityTypes(confFile.getEntityTypes());

			_personDAO.synchronizePersonRoles(confFile.getAllPersonRoles());
		}
		catch (final DAOException e)
		{
			// The DAO error is wrapped with its cause; the load exception is unchecked, since
			// neither this method nor afterPropertiesSet declares it.
			throw new LoadConfigFileException("Unable to synchronize configuration with Database! "
				+ e.getMessage(), e);
		}

		_confFile = confFile;
		_sources = ImmutableList.copyOf(sources);

		// Listeners are notified only after the new configuration can be read through
		// getConfigFile.
		_eventBus.post(ConfigFileChangeEvent.INSTANCE);
	}

	@Override
	public ConfFile getConfigFile()
	{
		if (_confFile == null)
		{
			// Calls before the first successful load fail instead of returning null.
			throw new ServiceException("Config file was not loaded");
		}
		return _confFile;
	}

	@Override
	public ImmutableList<ConfFileSource> getConfigSources()
	{
		// Returns null before the first successful load.
		return _sources;
	}

	public void setFailOnMissingAuthorities(final boolean failOnMissingAuthorities)
	{
		_failOnMissingAuthorities = failOnMissingAuthorities;
	}

	@Subscribe
	public void onConfigFileChanged(@Nonnull final FileWatchService.FileChangeEvent event)
	{
		// Other file change events on the same bus are ignored.
		if (FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED.equals(event))
		{
			LOG.info("Config changed on the filesystem, initiate reloading...");
			try
			{
				loadJuCoConfigFiles();
			}
			catch (LoadConfigFileException e)
			{
				// A failed reload is only logged, and the previous configuration stays active;
				// exceptions of other types are not caught here.
				LOG.error("ERROR while reloading config file", e);
			}
			LOG.info("reloading done...");
		}
	}

	@Override
	public void afterPropertiesSet()
	{

		// The initial load runs before any watch is registered; if it fails, the exception leaves
		// bean initialization and the service does not start.
		loadJuCoConfigFiles();
		// Keeps only sources flagged reloadOnChange, which in the current enum are the two
		// customer files.
		final ConfFileSource[] configFilesToWatch =
			Iterables.toArray(
				Iterables.filter(
					Arrays.asList(JuCoConfigFileSource.values()),
					new Predicate<ConfFileSource>()
					{

						@Override
						public boolean apply(@Nullable final ConfFileSource input)
						{
							return input != null && input.reloadOnChange();
						}
					}), ConfFileSource.class);

		// Registers their URLs with CONFIG_FILE_CHANGED, the event value onConfigFileChanged
		// filters for.
		_fileWatchService.registerWatchesFiles(
			ConfFileUtil.getConfigFileUrls(configFilesToWatch),
			FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED);
	}
}
