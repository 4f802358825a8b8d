/*
 * Wraps one person, given directly as attribute maps, into a single GenericPersonImportModel that
 * is built entirely in the constructor. Static attributes become "person." fields. Dynamic
 * multi-valued attributes become "person.dynamic." fields with their values joined by DELIMITER,
 * and each such field gets a multiValueSeparator parameter so the values can be split again.
 * getImportModels checks that the tenant matches, then returns that one model as a one-element
 * batch. getImportedFieldNames reports the field names actually built, not those of a field
 * mapping.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

public class GenericPersonImportDataProvider
    implements
    PersonImportServiceImpl.PersonImportDataProvider<GenericPersonImportModel>
{
    /**
     * Joins several values of a dynamic attribute into one string; also passed as the
     * multiValueSeparator field parameter.
     */
    private static final String DELIMITER = "@#@";

    private final GenericPersonImportModel _personImportModel;
    /**
     * Keys of the built import data, returned by getImportedFieldNames whatever tenant is asked
     * for.
     */
    private final Set<String> _processedFieldNames;

    /**
     * Convenience form with no roles, no block flag (so no person.blocked field) and no group
     * membership changes.
     */
    public GenericPersonImportDataProvider(final String extId,
                                           final TenantId tenantId,
                                           final Map<String, String> attributes,
                                           final ListMultimap<String, String> dynamicAttributes)
    {
        this(extId,
                tenantId,
                attributes,
                dynamicAttributes,
                ImmutableSet.of(),
                null,
                ImmutableList.of(),
                ImmutableList.of());
    }

    public GenericPersonImportDataProvider(final String extId,
                                           final TenantId tenantId,
                                           final Map<String, String> staticAttributes,
                                           final ListMultimap<String, String> dynamicAttributes,
                                           final ImmutableSet<String> roles,
                                           final @Nullable Boolean blockUser,
                                           final List<UserGroupId> addedUserGroupMemberships,
                                           final List<UserGroupId> removedUserGroupMemberships)
    {
        // Collects the field values before the model exists; normalised blank values are stored
        // here as null entries.
        final ListMultimap<String, String> personImportData = ArrayListMultimap.create();

        // E.g. key "email" is stored as "person.email".
        addMappedStaticFields(staticAttributes,
                personImportData,
                "person.");

        addMappedDynamicFields(dynamicAttributes,
                personImportData,
                "person.dynamic.");

        // Only an explicit flag is added; null leaves person.blocked out of the import data.
        if (blockUser != null)
        {
            // Stored as text, e.g. true becomes "true".
            personImportData.put("person.blocked",
                    String.valueOf(blockUser.booleanValue()));
        }

        _personImportModel = new GenericPersonImportModel(extId,
                tenantId,
                personImportData,
                roles,
                blockUser);

        // Taken after all fields are added; the multimap is not changed afterwards, so the set
        // stays as built.
        _processedFieldNames = personImportData.keySet();

        _personImportModel.setAddedUserGroupMemberships(addedUserGroupMemberships);
        _personImportModel.setRemovedUserGroupMemberships(removedUserGroupMemberships);

        final Properties properties = new Properties();
        properties.setProperty("multiValueSeparator",
                DELIMITER);

        // Every dynamic field gets the same Properties instance, which carries only the separator.
        dynamicAttributes.keySet()
            .forEach(key -> _personImportModel.addFieldParameters("person.dynamic."
                                                                  + key,
                    properties));

        // Runs last, so the model already has its tenant and settings when the values are copied
        // in.
        mapPersonDataToModel(personImportData);
    }

    private @Nullable String normalizeValue(final @Nullable String aValue)
    {
        // Removes surrounding whitespace and turns blank text into null, e.g. "  a " gives "a" and
        // "   " gives null.
        return StringUtils.stripToNull(aValue);
    }

    private void addMappedStaticFields(final Map<String, String> sourceFields,
                                       final ListMultimap<String, String> destinationFields,
                                       final String fieldNamePrefix)
    {
        // One entry per key; blank values are kept as null, so the key still appears in the field
        // names.
        sourceFields.forEach((key, value) -> {
            destinationFields.put(fieldNamePrefix + key,
                    normalizeValue(value));
        });
    }

    private void addMappedDynamicFields(final ListMultimap<String, String> sourceFields,
                                        final ListMultimap<String, String> destinationFields,
                                        final String fieldNamePrefix)
    {
        final Set<String> keySet = sourceFields.keySet();

        keySet.forEach(key -> {
            final List<String> values = sourceFields.get(key);

            // Blank values are dropped before joining, e.g. [" java ", "", "sql"] becomes
            // "java@#@sql".
            final String valueString = values.stream()
                .map(this::normalizeValue)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(DELIMITER));

            // If every value was blank the joined string is empty and is stored as null, so the
            // key still exists.
            destinationFields.put(fieldNamePrefix + key, normalizeValue(valueString));
        });
    }

    private void mapPersonDataToModel(final ListMultimap<String, String> personImportData)
    {
        // Copies every key/value pair, in multimap order, into the model's imported values.
        personImportData.forEach((key, value) -> _personImportModel.getImportedValues().put(key, value));

        // Empty list when no password was given; otherwise the first value is used, which is null
        // if it was blank.
        List<String> password = personImportData.get("person.password");

        if (!password.isEmpty())
        {
            _personImportModel.setPlainPassword(password.get(0));
        }
    }

    @Override
    public Iterable<List<GenericPersonImportModel>> getImportModels(final ImportSettings importSettings,
                                                                    final ImportStatistics statistics)
        throws ImportException
    {
        // The model's tenant is fixed at construction, so it must match the settings or the import
        // is refused.
        if (!importSettings.getTenantId()
            .equals(_personImportModel.getTenantId()))
        {
            throw new ImportException("tenantId mismatch. settings: "
                                      + importSettings.getTenantId()
                                      + ", importModel: "
                                      + _personImportModel.getTenantId());
        }

        // Always exactly one person is counted per call.
        statistics.incProcessed(1);
        // Every call returns the same model instance inside a new one-element batch.
        return ImmutableList.of(ImmutableList.of(_personImportModel));
    }

    @Override
    public Set<String> getImportedFieldNames(final TenantId aTenantId)
        throws ImportException
    {
        // The tenant argument is ignored; the names come from the constructor's data.
        return _processedFieldNames;
    }

    @Override
    public ImportMethod getImportMethod()
    {
        // REST marks imports whose data arrives as call parameters rather than from a directory or
        // database.
        return ImportMethod.REST;
    }
}
