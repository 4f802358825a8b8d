package de.braretix.onx.migration.business;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.apache.commons.csv.CSVFormat;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 *
 * Configuration of {@link CSVExportGeneratedAccountsImportPostProcessor}.
 *
 */
public interface CSVExportGeneratedAccountsImportPostProcessorConfiguration
{
	/**
	 * FORMAT is built from this value, so changing the delimiter changes both reading and writing
	 * of the export.
	 */
	public static final char DELIMITER = ';';
	/**
	 * Empty fields are read back as null and null values are written as empty fields, so an empty
	 * cell and a missing value cannot be told apart.
	 */
	public static final CSVFormat FORMAT = CSVFormat.DEFAULT.withDelimiter(DELIMITER).withNullString(""); //$NON-NLS-1$
	public static final Charset CHARSET = Charsets.UTF_8;
	/**
	 * Two-digit year with dashes and a quoted literal underscore, and no colons or spaces, so the
	 * formatted stamp can be used inside a file name.
	 */
	public static final DateTimeFormatter BACKUP_FORMAT = DateTimeFormat.forPattern("yy-MM-dd'_'HH-mm-ss"); //$NON-NLS-1$
	/**
	 * Four-digit year and a 24-hour clock (HH), unlike BACKUP_FORMAT above.
	 */
	public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	@Nonnull
	String getOutputFilename();
	
	/**
	 * Stands for the name of the id column in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getIdColumnName();
	
	/**
	 * Stands for the name of the given name column in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getGivenNameColumnName();
	
	/**
	 * Stands for the name of the surname column in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getSurnameColumnName();
	
	/**
	 * Stands for the name of the email column in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getEmailColumnName();
	
	/**
	 * Stands for the name of the password column in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getPasswordColumnName();
	
	/**
	 * Stands for the name of the date column which shows when the record was
	 * created in the CSV-Export.
	 *  
	 * @return the column name
	 */
	@Nonnull String getDateColumnName();

	/**
	 * Does the exports identify accounts by their email address and not their
	 * profile id?
	 */
	boolean getIdentifiedByEmail();
}
