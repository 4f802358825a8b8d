/*
 * Turns database rows, each a map from column name to value, into DatabasePersonImportModel
 * objects using the field mapping from the superclass. getImportModels loads all rows from
 * PersonImportDAO at once, counts them, maps each through mapToImportModel and drops rows that
 * yield null, returning the rest as one batch. The external id column name must be set before
 * importing, since both the skip check and the error logging read it.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

@ParametersAreNonnullByDefault
public class DatabasePersonImportDataProvider
        extends MappingBasedPersonImportDataProvider<DatabasePersonImportModel>
{
    protected final PersonImportDAO _personImportDAO;
    private String _externalIdColName;

    @Autowired
    public DatabasePersonImportDataProvider(final PersonImportDAO personImportDAO)
            throws ImportException
    {
        _personImportDAO = personImportDAO;
    }

    @Required
    public void setExternalIdColName(String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }

    @Override
    public Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportStatistics statistics)
            throws ImportException
    {
        final List<Map<String, Object>> users = _personImportDAO.getImportModels();
        // Every fetched row counts as processed, including rows that are later skipped or fail to
        // map.
        statistics.incProcessed(users.size());

        final List<DatabasePersonImportModel> importModels
                = users.stream()
                       .map(user -> {
                           try {
                               return mapToImportModel(user, statistics);
                           }
                           catch (final ImportException e) {
                               // A failing row is logged and mapped to null so the rest of the
                               // batch goes on; the filter below removes it along with rows
                               // lacking an external id.
                               IMPORT_LOG.error("Error mapping import result to ImportModel: " + user.get(_externalIdColName));
                               return null;
                           }
                       })
                       .filter(Objects::nonNull)
                       .collect(Collectors.toList());

        // The iterable always holds exactly one list, even when that list is empty.
        return ImmutableList.of(importModels);
    }

    @CheckForNull
    protected DatabasePersonImportModel mapToImportModel(final Map<String, Object> row,
                                                         final ImportStatistics statistics)
        throws ImportException
    {
        final FieldMapping fieldMapping = getFieldMapping();
        final Object externalId = row.get(_externalIdColName);
        final String email = fieldMapping.getSourceAttributeNameByJucoField("person.email");
        // A missing or null external id is counted as MISSING_EXTERNAL_ID, tagged with the row's
        // email column value, and the row yields null.
        if (null == externalId) {
            IMPORT_LOG.warn("No external id specified. Skipping this person.");
            statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, (String) row.get(email));
            return null;
        }
        // The external id is stored via toString, so a numeric column value 42 becomes "42".
        final DatabasePersonImportModel person
                = new DatabasePersonImportModel(new DBPerson(), externalId.toString(), row);

        for (final String attributeName : fieldMapping.getSourceAttributeNames()) {

            try {
                final Object value = row.get(attributeName);

                // One source column may feed several JuCo fields; each of them gets the raw value
                // and the column's parameters.
                for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
                    // values from the database are not necessarily strings
                    ((ListMultimap) person.getImportedValues()).put(juCoFieldName, value);
                    person.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));

                    // Only the password field also sets the plain password, with stripToNull
                    // turning "  x " into "x" and a blank value into null.
                    if (juCoFieldName.equals("person.password")) {
                        person.setPlainPassword(StringUtils.stripToNull((String) value));
                    }
                }
            }
            catch (final RuntimeException e) {
                // A failure drops only this column's remaining fields; the person is still
                // returned with the other columns.
                IMPORT_LOG.error("Could not get attribute with name " + attributeName + ". Skipping this attribute.", e);
            }
        }
        return person;
    }
}
