/*
 * Writes one CSV row for each person an import newly created into a file for the import's tenant,
 * with the person's id, names, email, plain password and a creation date. init must run before
 * process for each import: it resolves the tenant's file and resets the per-import flag. The first
 * process call that has new accounts moves any existing file aside and starts a fresh one with a
 * header, and later calls in the same import append to it. IO failures are logged and do not stop
 * the import.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.toolbox.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVPrinter;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Writes the accounts an import created, with the password each one got, into the accounts file
 * of the import's tenant, for the tenant's manager to download. The file of an earlier import is
 * kept as a backup, named with the time of this import's first new account.
 */
@ParametersAreNonnullByDefault
public class CSVExportGeneratedAccountsImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>>
{
	private final CSVExportGeneratedAccountsImportPostProcessorConfiguration _configuration;
	private final Clock _clock;

	/**
	 * Both are set by init and shared by all process calls of one import.
	 */
	private File _outputFile;
	private boolean _writtenInThisImport;

	@Autowired
	public CSVExportGeneratedAccountsImportPostProcessor(
			final CSVExportGeneratedAccountsImportPostProcessorConfiguration configuration, final Clock clock)
	{
		_configuration = configuration;
		_clock = clock;
	}

	@Override
	public void init(@Nonnull final ImportSettings importSettings)
	{
		final TenantId tenantId = importSettings.getTenantId();
		_outputFile = new File(ImportFilenameUtil.getFilenameForTenant(tenantId, _configuration.getOutputFilename()));
		_writtenInThisImport = false;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> models, final ImportUpdateEventCollector eventCollector)
	{
		// Only new persons are exported. A batch without any leaves the file untouched and
		// triggers no backup.
		final List<? extends PersonImportModel<?>> created = models.stream().filter(PersonImportModel::isNew).toList();
		if (created.isEmpty())
		{
			return;
		}
		try
		{
			// The backup happens once per import, before its first write, so later batches append
			// to the file this import started.
			if (!_writtenInThisImport)
			{
				backupEarlierFile();
			}
			// Checked after the backup, so a file that was just moved aside counts as absent and
			// gets a header row.
			final boolean newFile = !_outputFile.exists();
			try (Writer writer = new OutputStreamWriter(Files.newOutputStream(_outputFile.toPath(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND), CSVExportGeneratedAccountsImportPostProcessorConfiguration.CHARSET);
					CSVPrinter printer = new CSVPrinter(writer, CSVExportGeneratedAccountsImportPostProcessorConfiguration.FORMAT))
			{
				if (newFile)
				{
					printer.printRecord(_configuration.getIdColumnName(), _configuration.getGivenNameColumnName(),
							_configuration.getSurnameColumnName(), _configuration.getEmailColumnName(),
							_configuration.getPasswordColumnName(), _configuration.getDateColumnName());
				}
				// One timestamp is shared by every row of this batch.
				final String date = CSVExportGeneratedAccountsImportPostProcessorConfiguration.DATE_FORMAT.print(_clock.now());
				for (final PersonImportModel<?> model : created)
				{
					final DBPerson person = model.getPerson();
					// With identifiedByEmail the id column repeats the email, otherwise it holds
					// the profile id.
					printer.printRecord(_configuration.getIdentifiedByEmail() ? person.getEmail() : person.getId().asProfileId(),
							person.getFirstName(), person.getLastName(), person.getEmail(), model.getPlainPassword(), date);
				}
			}
			// Set only after the printer and writer closed without error. After a failed write the
			// next batch tries the backup again.
			_writtenInThisImport = true;
		}
		catch (final IOException e)
		{
			// Logged rather than rethrown, so the import itself continues without the file.
			PersonImportService.IMPORT_LOG.error("Could not write the created accounts to " + _outputFile, e);
		}
	}

	private void backupEarlierFile() throws IOException
	{
		// Creates the parent directories so the later open with CREATE can succeed on a first run.
		Files.createDirectories(_outputFile.getParentFile().toPath());
		if (_outputFile.exists())
		{
			final String suffix = CSVExportGeneratedAccountsImportPostProcessorConfiguration.BACKUP_FORMAT.print(_clock.now());
			// For example, "accounts.csv" becomes "accounts.csv-" followed by the formatted time.
			// Files.move without options throws if that name already exists, and the IOException
			// ends up in the log in process.
			Files.move(_outputFile.toPath(), new File(_outputFile.getPath() + "-" + suffix).toPath());
		}
	}
}
