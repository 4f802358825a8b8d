/*
 * Turns a CSV file of persons into import models for the mapping-based person import.
 * getImportModels picks the file name, optionally per tenant. It then detects the charset, takes
 * the configured delimiter or guesses one, and parses the file with its first row as header. Each
 * non-blank row becomes a CSVPersonImportModel through the tenant's field mapping. Rows without an
 * external id are counted as skipped. All models are returned as one batch. Spring must set the
 * file name and external-id column before use; afterPropertiesSet rejects a missing one.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;

public class CSVPersonImportDataProvider extends MappingBasedPersonImportDataProvider<CSVPersonImportModel> implements
		CSVImportDataProvider,
		InitializingBean {

	private String _csvFilename;
	private String _externalIdColName;
	/**
	 * Empty means the delimiter is guessed from the file's first non-blank line.
	 */
	private Optional<Character> _delimiter = Optional.empty();
	/**
	 * The default resolver returns the column value unchanged.
	 */
	private ExternalIdResolver _externalIdResolver = DefaultExternalIdResolver.INSTANCE;

	public CSVPersonImportDataProvider() throws ImportException {
	}

	/**
	 * @deprecated Setting the charset manually is deprecated. We will automatically detect and
	 * use the correct charset. Because of this there is no need anymore to set it's value.
	 */
	@Deprecated
	public void setCharset(final String charset) {
		// The argument is ignored; the charset always comes from detection.
		PersonImportService.IMPORT_LOG.warn(
				"Setting the charset manually is deprecated. " +
				"Remove the call from the application-context. " +
				"The setting has no effect and the charset will be automatically detected.");
	}

	@Override
	public String getCsvFilename() {
		return this._csvFilename;
	}

	public void setCsvFilename(final String fileName) {
		this._csvFilename = fileName;
	}

	public void setExternalIdColName(final String externalIdColName) {
		_externalIdColName = externalIdColName;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_csvFilename, "Property '_csvFilename' is required");
		Assert.notNull(_externalIdColName, "Property '_externalIdColName' is required");
	}

	public void setDelimiter(final char delimiter) {
		_delimiter = Optional.of(delimiter);
	}

	public void setExternalIdResolver(final ExternalIdResolver externalIdResolver) {
		_externalIdResolver = externalIdResolver;
	}

	@Override
	public Iterable<List<CSVPersonImportModel>> getImportModels(final ImportSettings importSettings,
			final ImportStatistics statistics) throws ImportException {

		TenantId tenantId = importSettings.getTenantId();
		// Tenant-dependent imports derive the actual file name from the tenant id and the
		// configured name through ImportFilenameUtil.
		String csvFilename = importSettings.isTenantDependentImport() ?
				ImportFilenameUtil.getFilenameForTenant(tenantId, getCsvFilename()) :
				getCsvFilename();

		return getImportModelsFromFile(csvFilename, tenantId, statistics);
	}

	/** {@inheritDoc} */
	@Override
	public ImportMethod getImportMethod() {
		return ImportMethod.CSV;
	}

	/**
	 * Three outcomes: nothing detected falls back to US-ASCII, an unsupported name gives empty
	 * (the caller then returns no batches), and otherwise the detected charset is used.
	 */
	private Optional<Charset> detectCharset(final String pathToFile) throws IOException {
		File importFile = ResourceUtils.getFile(pathToFile);
		String detectCharset = UniversalDetector.detectCharset(importFile);
		if (detectCharset == null) {
			PersonImportService.IMPORT_LOG.warn("Couldn't detect the encoding for the import file. Assume ASCII.");
			return Optional.of(Charsets.US_ASCII);
		} else if (!Charset.isSupported(detectCharset)) {
			PersonImportService.IMPORT_LOG.error("The detected encoding '{}' is not supported by this JVM.", detectCharset);
			return Optional.empty();
		} else {
			// The auto-detected charset is supported by the JVM
			Charset detectedCharset = Charset.forName(detectCharset);
			return Optional.of(detectedCharset);
		}
	}

	/**
	 * Strips any of the five listed byte order marks. Without this, the first header name would
	 * carry the mark and lookups by that column name would miss.
	 */
	private BOMInputStream getInputStreamWithoutBOM(final InputStream stream) throws IOException {
		return BOMInputStream.builder().setInputStream(stream)
				.setByteOrderMarks(
						ByteOrderMark.UTF_8,
						ByteOrderMark.UTF_16BE,
						ByteOrderMark.UTF_16LE,
						ByteOrderMark.UTF_32BE,
						ByteOrderMark.UTF_32LE)
				.get();
	}

	@SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", justification = "Auto-Closeable and try-with-resource is no problem.")
	private char guessDelimiter(final String path, final Charset charset) throws IOException {

		// Only the first non-blank line decides: "id;name,first" gives ';', while "id,name" or
		// "id|name" gives ','. A file with no such line ends in the EOFException below, which the
		// caller wraps in an ImportException.
		try (BOMInputStream importFile = getInputStreamWithoutBOM(new FileInputStream(ResourceUtils.getFile(path)))) {
			LineIterator lineIterator = IOUtils.lineIterator(importFile, charset);
			while (lineIterator.hasNext()) {
				String currentLine = lineIterator.nextLine();
				if (currentLine.trim().isEmpty()) {
					continue;
				}

				if (currentLine.contains(";")) {
					return ';';
				} else {
					return ',';
				}
			}
		}

		throw new EOFException("File '" + path + "' appears to be empty or only contain empty lines. Expected at least a header line.");
	}

	protected Iterable<List<CSVPersonImportModel>> getImportModelsFromFile(
			final String csvFilename,
			final TenantId tenantId,
			final ImportStatistics statistics) throws ImportException {
		PersonImportService.IMPORT_LOG.info("* Starting persons import from import file " + csvFilename);

		final Optional<Charset> charset;
		final char delimiter;
		try {
			charset = detectCharset(csvFilename);
			if (!charset.isPresent()) {
				return Collections.emptyList();
			}

			// orElse evaluates its argument first, so the file is scanned and must contain a
			// non-blank line even when a delimiter is configured.
			delimiter = _delimiter.orElse(guessDelimiter(csvFilename, charset.get()));
		} catch (IOException e) {
			throw new ImportException("Error occurred while opening " + csvFilename, e);
		}

		PersonImportService.IMPORT_LOG.info("Using delimiter '{}' and charset '{}'.", delimiter,
				charset.get().displayName(Locale.ENGLISH));

		// withHeader() without names takes the first record as the header, whose names become the
		// keys of getHeaderMap.
		CSVFormat strategy = CSVFormat.DEFAULT.withDelimiter(delimiter).withHeader();

		// The file is opened a second time here; ResourceUtils resolves the name, so both
		// file-system paths and classpath: locations work.
		try (InputStream fileInput = getInputStreamWithoutBOM(ResourceUtils.getURL(csvFilename).openStream());
				InputStreamReader input = new InputStreamReader(fileInput, charset.get());
				CSVParser parser = new CSVParser(input, strategy)) {
			final FieldMapping fieldMapping = getFieldMapping(tenantId);

			// Map import data to csv model objects and delegate further processing
			final List<CSVPersonImportModel> importModels = Lists.newArrayList();

			final Consumer<CSVPersonImportModel> consumer = importModels::add;
			for (CSVRecord rowArray : parser) {
				mapToImportModel(consumer, tenantId, statistics, rowArray, parser.getHeaderMap(), fieldMapping);
			}

			// Every row goes into one list, so the whole file is processed as a single batch.
			return ImmutableList.of(importModels);
		} catch (final IOException e) {
			throw new ImportException("Error occurred while opening " + csvFilename, e);
		}
	}

	private void mapToImportModel(
			final Consumer<CSVPersonImportModel> consumer,
			final TenantId tenantId,
			final ImportStatistics statistics,
			final @Nullable CSVRecord csvRow,
			final Map<String, Integer> headerMap,
			final FieldMapping fieldMapping) {

		if (csvRow == null) {
			return;
		}

		// Rows whose cells are all blank are dropped before being counted as processed.
		boolean empty = Streams.stream(csvRow.iterator()).allMatch(StringUtils::isBlank);
		if (empty) {
			return;
		}

		// Keeps the header order, so the row map lists columns as they appear in the file.
		final Map<String, String> row = new LinkedHashMap<>();
		for (String headerKey : headerMap.keySet()) {
			row.put(headerKey, csvRow.get(headerKey));
		}

		// Counted before the external-id check, so skipped rows also count as processed.
		statistics.incProcessed(1);
		String externalId = _externalIdResolver.resolveExternalId(row.get(_externalIdColName));
		if (externalId == null || StringUtil.isBlank(externalId)) {
			// The email column is found through the mapping of "person.email". For record 5 with
			// email "a@b" the identifier is "Record 5: a@b"; without a mapped or present email it
			// stays "Record 5".
			String emailField = fieldMapping.getSourceAttributeNameByJucoField("person.email");
			String email = row.get(emailField);
			String identifier = "Record " + csvRow.getRecordNumber();
			if (email != null) {
				identifier += ": " + email;
			}

			statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, identifier);
			PersonImportService.IMPORT_LOG.warn("No external id specified. Skipping this person.");
			return;
		}

		final CSVPersonImportModel person = new CSVPersonImportModel(new DBPerson(), externalId, tenantId);
		person.setRow(row);

		// One source column may feed several fields, each getting the same value; blank values are
		// stored as null through stripToNull. A failure on one attribute is logged and only that
		// attribute is skipped; the rest of the row is still imported.
		for (String attributeName : fieldMapping.getSourceAttributeNames()) {
			try {
				final String value = StringUtils.stripToNull(person.getRow().get(attributeName));
				for (String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
					person.getImportedValues().put(juCoFieldName, value);
					person.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));
					// The password field is also kept as plain text on the model, besides the
					// imported values map.
					if (juCoFieldName.equals("person.password")) {
						person.setPlainPassword(value);
					}
				}
			} catch (final RuntimeException e) {
				PersonImportService.IMPORT_LOG.error("Could not get attribute with name " + attributeName
						+ ". Skipping this attribute.", e);
			}
		}

		consumer.accept(person);
	}

	/**
	 * Single-instance identity resolver, used when no other ExternalIdResolver is set.
	 */
	enum DefaultExternalIdResolver implements ExternalIdResolver {
		INSTANCE;

		@Override
		public @Nullable String resolveExternalId(final @Nullable String csvExternalId) {
			return csvExternalId;
		}
	}
}
