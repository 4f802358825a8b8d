package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.ResourceUtils;

/**
 * Imports Person-Pojos from a CSV-File.
 */
@ParametersAreNonnullByDefault
public class CSVPersonImportDataProvider
        extends MappingBasedPersonImportDataProvider<CSVPersonImportModel>
        implements CSVImportDataProvider
{
    private String _csvFilename;
    private String _externalIdColName;
    private Optional<Character> _delimiter = Optional.empty();
    private ExternalIdResolver _externalIdResolver = DefaultExternalIdResolver.INSTANCE;

    /**
     * Constructor.
     *
     * @throws ImportException
     */
    public CSVPersonImportDataProvider()
        throws ImportException
    {
        super();
    }

    /** @deprecated Forces to use a charset. Now the charset is detected automatically. This method has no effect. */
    @Deprecated
    public void setCharset(String charset)
    {
        IMPORT_LOG.warn(
                "Setting the charset manually is deprecated. " +
                "Remove the call from the application-context. " +
                "The setting has no effect and the charset will be automatically detected.");
    }

    @Override
    public String getCsvFilename()
    {
        return _csvFilename;
    }

    @Required
    public void setCsvFilename(final String fileName)
    {
        _csvFilename = fileName;
    }

    @Required
    public void setExternalIdColName(String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }

    /**
     * Manually set the delimiter for the csv file. If this method is not called,
     * the system tries guessing the delimiter by looking at the first non-empty line in the file.
     * The detection tests, if the line contains a ';'. If found, the 'semicolon' will be used
     * as delimiter. Otherwise the comma is assumed to be the delimiter.
     *
     * @param delimiter
     */
    public void setDelimiter(final char delimiter)
    {
        _delimiter = Optional.of(delimiter);
    }

    public void setExternalIdResolver(ExternalIdResolver externalIdResolver)
    {
        _externalIdResolver = externalIdResolver;
    }

    @Override
    public Iterable<List<CSVPersonImportModel>> getImportModels(ImportStatistics statistics)
            throws ImportException
    {
        return getImportModelsFromFile(_csvFilename, statistics);
    }

    /**
     * @param pathToFile Path to a CSV file
     * @return Charset to properly read the file, or empty if the detected charset is not supported.
     *
     * @throws IOException
     */
    private Optional<Charset> detectCharset(final String pathToFile)
            throws IOException
    {
        // Detection reads the file through ResourceUtils.getFile, so the path must resolve to a
        // file on disk, while the import itself at line 234 opens it as a URL.
        final File importFile = ResourceUtils.getFile(pathToFile);

        // A null result means the detector could not decide on an encoding; it is not an error.
        final String detectCharset = UniversalDetector.detectCharset(importFile);
        if (detectCharset == null) {
            IMPORT_LOG.warn("Couldn't detect the encoding for the import file. Assume ASCII.");
            // Falling back to US-ASCII lets the import go on. Bytes outside ASCII are then decoded
            // as replacement characters.
            return Optional.of(Charsets.US_ASCII);
        }

        if (!Charset.isSupported(detectCharset)) {
            IMPORT_LOG.error("The detected encoding '{}' is not supported by this JVM.", detectCharset);
            // An empty result makes getImportModelsFromFile return an empty list, so nothing is
            // imported and no exception is raised.
            return Optional.empty();
        }

        final Charset detectedCharset = Charset.forName(detectCharset);
        return Optional.of(detectedCharset);
    }

    private BOMInputStream getInputStreamWithoutBOM(InputStream stream)
            throws FileNotFoundException
    {
        // Only a leading byte order mark is removed. Without this, a BOM would become part of the
        // first header name, and lookups of that column by name would miss.
        return new BOMInputStream(stream, new ByteOrderMark[] {
                ByteOrderMark.UTF_8,
                ByteOrderMark.UTF_16BE,
                ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_32BE,
                ByteOrderMark.UTF_32LE
        });
    }

    /**
     * We use a very simple approach to detect whether we use
     * a semikolon or a comma.
     * We read the first non-empty line and search for a semikolon. If we found one, well use this as
     * delimiter, otherwise we assume a comma.
     *
     * @param path
     * @param charset
     * @return The guessed delimiter
     * @throws IOException
     */
    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", justification
            = "Auto-Closeable and try-with-resource is no problem.")
    private char guessDelimiter(String path, Charset charset)
            throws IOException {
        try (
               final BOMInputStream importFile = getInputStreamWithoutBOM(new FileInputStream(ResourceUtils.getFile(path)));
           ) {
            // A separate stream is opened just for the header line; the whole file is read again later.
            final LineIterator lineIterator = IOUtils.lineIterator(importFile, charset);
            while (lineIterator.hasNext()) {
                final String currentLine = lineIterator.nextLine();
                if (currentLine.trim().isEmpty()) {
                    // ignore empty lines
                    continue;
                }
                // The first non-blank line is taken to be the header. A semicolon anywhere in it
                // wins, even inside a quoted header name: "name;mail" gives ';', while "name,mail"
                // gives ','.
                if (currentLine.contains(";")) {
                    return ';';
                }
                return ',';
            }
        }
        // This is reached only when every line is blank or the file has no lines at all.
        throw new EOFException("File '" + path + "' appears to be empty or only contain empty lines. Expected at least a header line.");
    }

    /**
     * Get import model data from the specified csv file.
     *
     * @param csvFilename
     * @return a List of importModels.
     */
    @Nonnull
    @SuppressWarnings("resource") // Auto-Closeable and try-with-resource is no problem.
    protected Iterable<List<CSVPersonImportModel>> getImportModelsFromFile(
            final String csvFilename, final ImportStatistics statistics)
        throws ImportException
    {
        IMPORT_LOG.info("* Starting persons import from import file " + csvFilename);

        final Optional<Charset> charset;
        final char delimiter;
        try {
            charset = detectCharset(csvFilename);
            if (!charset.isPresent()) {
                // An unsupported charset ends the import quietly with no batches.
                return Collections.emptyList();
            }
            // if the delimiter is not specified manually, we take a guess.
            delimiter = _delimiter.orElse(guessDelimiter(csvFilename, charset.get()));
        } catch (final IOException e) {
            throw new ImportException("Error occurred while opening " + csvFilename, e);
        }

        IMPORT_LOG.info("Using delimiter '{}' and charset '{}'.", delimiter, charset.get().displayName(Locale.ENGLISH));

        // With withHeader() and no arguments, the first record is used as the header and is not
        // returned as a data row. The header names become the keys of each row map.
        final CSVFormat strategy = CSVFormat.DEFAULT.withDelimiter(delimiter).withHeader();

        // The file is opened a second time, and a BOM is removed again, because the stream used
        // for guessing is already closed.
        try (final InputStream fileInput = getInputStreamWithoutBOM(ResourceUtils.getURL(csvFilename).openStream());
                final InputStreamReader input = new InputStreamReader(fileInput, charset.get());
                final CSVParser parser = new CSVParser(input, strategy);) {
            final FieldMapping fieldMapping = getFieldMapping();

            final List<CSVPersonImportModel> importModels = Lists.newArrayList();
            final Consumer<CSVPersonImportModel> consumer = importModels::add;

            for (final CSVRecord rowArray : parser) {
                mapToImportModel(consumer, statistics, rowArray, parser.getHeaderMap(), fieldMapping);
            }

            // The whole file is delivered as a single batch.
            return ImmutableList.of(importModels);
        } catch (final IOException e) {
            throw new ImportException("Error occurred while opening " + csvFilename, e);
        }
    }

    private void mapToImportModel(final Consumer<CSVPersonImportModel> consumer,
                                  final ImportStatistics statistics,
                                  final @Nullable CSVRecord csvRow,
                                  final Map<String, Integer> headerMap,
                                  final FieldMapping fieldMapping) {
        // Blank rows are dropped before incProcessed, so they never show up in the statistics.
        if (null == csvRow || Streams.stream(csvRow.iterator()).allMatch(StringUtils::isBlank)) {
            // skip missing rows and rows that only contain blank values
            return;
        }
        // A LinkedHashMap keeps the columns in header order.
        final Map<String, String> row = new LinkedHashMap<>();
        for (String headerKey : headerMap.keySet())
        {
            row.put(headerKey, csvRow.get(headerKey));
        }

        // This counts a row as processed even when it is skipped below for a missing external id.
        statistics.incProcessed(1);
        // The resolver receives the raw cell and may change it. The default resolver returns it
        // unchanged. A column name that is not in the header gives null.
        final String externalId = _externalIdResolver.resolveExternalId(row.get(_externalIdColName));

        // A null, empty or whitespace-only id skips the row. The skip is recorded as "Record
        // <number>", followed by ": <email>" when the mapped email column holds a value.
        if (StringUtil.isBlank(externalId)) {
            final String emailField = fieldMapping.getSourceAttributeNameByJucoField("person.email");
            final String email = row.get(emailField);
            String identifier = "Record " + csvRow.getRecordNumber();
            if (null != email) {
                identifier += ": " + email;
            }

            statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, identifier);
            IMPORT_LOG.warn("No external id specified. Skipping this person.");
            return;
        }
        final CSVPersonImportModel person = new CSVPersonImportModel(new DBPerson(), externalId);
        person.setRow(row);

        for (final String attributeName : fieldMapping.getSourceAttributeNames()) {
            try {
                // Values are trimmed, and whitespace-only cells become null: "  x " gives "x", and
                // "   " gives null.
                final String value = StringUtils.stripToNull(person.getRow().get(attributeName));

                // One source column can feed several target fields. Each of them receives the same
                // value and the same parameters.
                for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
                    person.getImportedValues().put(juCoFieldName, value);
                    person.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));

                    // The password field also keeps its trimmed value as the plain password.
                    if (juCoFieldName.equals("person.password")) {
                        person.setPlainPassword(value);
                    }
                }
            }
            catch (final RuntimeException e) {
                IMPORT_LOG.error("Could not get attribute with name " + attributeName + ". Skipping this attribute.", e);
            }
        }
        consumer.accept(person);
    }

    /**
     * This is the stateless default used until setExternalIdResolver is called. It returns the
     * cell value unchanged.
     */
    enum DefaultExternalIdResolver
        implements ExternalIdResolver
    {
        INSTANCE;

        @Override
        public String resolveExternalId(final String csvExternalId)
        {
            return csvExternalId;
        }
    }
}
