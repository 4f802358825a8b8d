/*
 * Reads person rows from the DAO as maps of column name to value and turns each row into a
 * DatabasePersonImportModel through the tenant's field mapping. getImportModels looks up the
 * mapping once and hands it to the private mapper for every row. Rows with no value in the
 * configured external-id column are counted as skipped and left out. All remaining models come
 * back as one batch. The external-id column name must be set before afterPropertiesSet runs, or
 * start-up fails.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class DatabasePersonImportDataProvider
    extends
    MappingBasedPersonImportDataProvider<DatabasePersonImportModel>
{
	
	/**
	 * Set once in the constructor; the rows returned by getImportModels come from here.
	 */
	protected final PersonImportDAO _personImportDAO;
    
    /**
     * Key looked up in each row map to find the external id; required by afterPropertiesSet.
     */
    private String _externalIdColName;
    
    /**
     * Defines name of the column in the database result set which is used as external
     * ID.
     */
    public void setExternalIdColName(final String externalIdColName)
    {
        _externalIdColName = externalIdColName;
    }
    
    @Autowired
    public DatabasePersonImportDataProvider(final PersonImportDAO personImportDAO)
        throws ImportException
    {
        _personImportDAO = personImportDAO;
    }

    @Override
    public void afterPropertiesSet()
        throws Exception
    {
        // Checked before the base initialisation, so a missing column name fails bean start-up
        // with IllegalArgumentException instead of failing later on every row.
        Assert.notNull(_externalIdColName,
                       "Property 'externalIdColName' is required.");
        
        super.afterPropertiesSet();
    }
    
    
    @Override
    public Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportSettings importSettings,
                                                                     final ImportStatistics statistics)
        throws ImportException
    {
        final TenantId tenantId = importSettings.getTenantId();
        // Resolved once per call, so all rows of one import share the same mapping and the lookup
        // is not repeated per row.
        final FieldMapping fieldMapping = getFieldMapping(tenantId);
        List<DatabasePersonImportModel> importModels;

        // Get person import models as list
        List<Map<String, Object>> users = _personImportDAO.getImportModels();
		// Counts every fetched row, including rows later skipped, so processed = skipped +
		// returned models.
		statistics.incProcessed(users.size());
        // Skipped rows map to null and the filter drops them; toList yields an unmodifiable list.
        importModels = users.stream()
            .map(user -> mapToImportModel(user,
                    tenantId,
                    statistics,
                    fieldMapping)).filter(Objects::nonNull).toList();
        // Everything is returned as a single batch; e.g. 3 rows with one missing its id give
        // processed 3, skipped 1 and one list of 2 models.
        return ImmutableList.of(importModels);
    }
    
    /**
     * Maps a database row to an import model, using the field mapping of the given tenant.
     */
    protected @Nullable DatabasePersonImportModel mapToImportModel(final Map<String, Object> row,
                                                            final TenantId tenantId,
                                                            final ImportStatistics statistics)
            throws ImportException
    {
        // Resolves the field mapping again on every call, unlike getImportModels, which resolves
        // it once for all rows.
        return mapToImportModel(row,
                tenantId,
                statistics,
                getFieldMapping(tenantId));
    }
    
    private @Nullable DatabasePersonImportModel mapToImportModel(final Map<String, Object> row,
            final TenantId tenantId,
            final ImportStatistics statistics,
            final FieldMapping fieldMapping)
    {
        // Null both when the column is absent and when its value is null; either case skips the
        // row.
        Object externalId = row.get(_externalIdColName);
        // Source column mapped to person.email, read only to label the skip statistic with the
        // row's email.
        String email = fieldMapping.getSourceAttributeNameByJucoField("person.email");
        if (externalId == null)
        {
            PersonImportService.IMPORT_LOG.warn("No external id specified. Skipping this person.");
            statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID,
            		(String) row.get(email));	
            return null;
        }
        // The id is turned into text, e.g. Integer 42 becomes "42"; the full raw row is kept in
        // the model too.
        DatabasePersonImportModel person = new DatabasePersonImportModel(new DBPerson(),
                externalId.toString(),
                tenantId,
                row);


        //filter key/value pairs from user
        for (String attributeName : fieldMapping.getSourceAttributeNames())
        {
            // A failure on one attribute is logged and that attribute skipped; the person is still
            // returned with the others.
            try
            {
                // Get attribute value and add to person
                Object value = row.get(attributeName);
                // One source column may feed several target fields, and each of them receives the
                // same value together with the column's parameters.
                for (String juCoFieldName : fieldMapping.getJuCoField(attributeName))
                {
                    ((ListMultimap) person.getImportedValues()).put(juCoFieldName,  value);
                    person.addFieldParameters(juCoFieldName,
                            fieldMapping.getAttributeParameters(attributeName));
                    
                    // The password is also kept as plain text, with surrounding whitespace
                    // stripped and a blank value turned into null.
                    if (juCoFieldName.equals("person.password"))
                    {
                        person.setPlainPassword(StringUtils.stripToNull((String) value));
                    }
                }
            }
            catch (RuntimeException e)
            {
                PersonImportService.IMPORT_LOG.error("Could not get attribute with name " + attributeName
                        + ". Skipping this attribute.",
                        e);
            }
        }
        
        return person;
    }

    @Override
    public ImportMethod getImportMethod()
    {
        // Compared by the base class with the import method of a stored field mapping.
        return ImportMethod.DATABASE;
    }
}
