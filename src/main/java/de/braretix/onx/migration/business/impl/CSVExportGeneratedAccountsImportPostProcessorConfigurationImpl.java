/*
 * Holds the settings of the generated-accounts CSV export, each read once at construction from a
 * Spring property with a built-in default, and returns them unchanged through its getters. The
 * processor uses the column names for the header row and the flag to choose what the id column
 * holds.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Reads the file name and the column names of the export of generated accounts from the
 * properties "import.csv.generatedAccounts.*". The output file name is the base name that
 * ImportFilenameUtil turns into the file of each tenant.
 */
@Service
@ParametersAreNonnullByDefault
public class CSVExportGeneratedAccountsImportPostProcessorConfigurationImpl
		implements CSVExportGeneratedAccountsImportPostProcessorConfiguration {

	private final String _outputFilename;
	private final String _idColumnName;
	private final String _givenNameColumnName;
	private final String _surnameColumnName;
	private final String _emailColumnName;
	private final String _passwordColumnName;
	private final String _dateColumnName;
	/**
	 * When true, the export writes each person's email in the id column instead of the profile id.
	 */
	private final boolean _identifiedByEmail;

	/**
	 * The text after each colon is the default, so a missing property does not fail startup. For
	 * example, without idColumn the id column is named "id", and identifiedByEmail defaults to
	 * false.
	 */
	public CSVExportGeneratedAccountsImportPostProcessorConfigurationImpl(
			@Value("${import.csv.generatedAccounts.outputFilename:generated-accounts.csv}") final String outputFilename,
			@Value("${import.csv.generatedAccounts.idColumn:id}") final String idColumnName,
			@Value("${import.csv.generatedAccounts.givenNameColumn:givenname}") final String givenNameColumnName,
			@Value("${import.csv.generatedAccounts.surnameColumn:surname}") final String surnameColumnName,
			@Value("${import.csv.generatedAccounts.emailColumn:email}") final String emailColumnName,
			@Value("${import.csv.generatedAccounts.passwordColumn:password}") final String passwordColumnName,
			@Value("${import.csv.generatedAccounts.dateColumn:created}") final String dateColumnName,
			@Value("${import.csv.generatedAccounts.identifiedByEmail:false}") final boolean identifiedByEmail) {
		// Values are stored as given, without checks, so an empty property yields an empty column
		// name.
		_outputFilename = outputFilename;
		_idColumnName = idColumnName;
		_givenNameColumnName = givenNameColumnName;
		_surnameColumnName = surnameColumnName;
		_emailColumnName = emailColumnName;
		_passwordColumnName = passwordColumnName;
		_dateColumnName = dateColumnName;
		_identifiedByEmail = identifiedByEmail;
	}

	/**
	 * The base name, which ImportFilenameUtil combines with the tenant id to build the file path.
	 */
	@Nonnull
	@Override
	public String getOutputFilename() {
		return _outputFilename;
	}

	@Nonnull
	@Override
	public String getIdColumnName() {
		return _idColumnName;
	}

	@Nonnull
	@Override
	public String getGivenNameColumnName() {
		return _givenNameColumnName;
	}

	@Nonnull
	@Override
	public String getSurnameColumnName() {
		return _surnameColumnName;
	}

	@Nonnull
	@Override
	public String getEmailColumnName() {
		return _emailColumnName;
	}

	@Nonnull
	@Override
	public String getPasswordColumnName() {
		return _passwordColumnName;
	}

	@Nonnull
	@Override
	public String getDateColumnName() {
		return _dateColumnName;
	}

	@Override
	public boolean getIdentifiedByEmail() {
		return _identifiedByEmail;
	}
}
