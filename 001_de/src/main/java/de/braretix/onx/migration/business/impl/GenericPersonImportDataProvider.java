/*
 * Turns one person's attributes into a single GenericPersonImportModel that the person import
 * service can consume. The constructor flattens static attributes under "person." and multi-valued
 * dynamic attributes under "person.dynamic." into one multimap, then copies it into the model's
 * imported values. The multimap's key set becomes the reported imported field names.
 * getImportModels hands the model back as a one-element batch after checking that its tenant
 * matches the settings.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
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

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps the import data so that it fits into the import mechanism.
 */
@ParametersAreNonnullByDefault
public class GenericPersonImportDataProvider
implements PersonImportServiceImpl.PersonImportDataProvider<GenericPersonImportModel> {

	private static final Logger LOG = LoggerFactory.getLogger(GenericPersonImportDataProvider.class);

	private static final String DELIMITER = "@#@";

	private final GenericPersonImportModel _personImportModel;

	private final Set<String> _processedFieldNames;

	public GenericPersonImportDataProvider(final String externalId,
			final TenantId tenantId,
			final Map<String, String> staticAttributes,
			final ListMultimap<String, String> dynamicAttributes)
	{
		this(externalId,
				tenantId,
				staticAttributes,
				dynamicAttributes,
				ImmutableSet.of(),
				null,
				ImmutableList.of(),
				ImmutableList.of());
	}

	public GenericPersonImportDataProvider(final String externalId,
			final TenantId tenantId,
			final Map<String, String> staticAttributes,
			final ListMultimap<String, String> dynamicAttributes,
			final ImmutableSet<String> roles,
			@Nullable
			final Boolean blockUser,
			final List<UserGroupId> addedUserGroupMemberships,
			final List<UserGroupId> removedUserGroupMemberships)
	{
		final ListMultimap<String, String> personImportData = ArrayListMultimap.create();
		addMappedStaticFields(staticAttributes, personImportData, "person.");
		addMappedDynamicFields(dynamicAttributes, personImportData, "person.dynamic.");
		// The blocked field is only written when a flag is given, so a null flag leaves
		// "person.blocked" absent rather than false.
		if (blockUser != null) {
			personImportData.put("person.blocked", String.valueOf(blockUser.booleanValue()));
		}
		_personImportModel = new GenericPersonImportModel(externalId, tenantId, personImportData, roles, blockUser);
		// This is a key set view of the local multimap, which nothing changes after the
		// constructor returns.
		_processedFieldNames = personImportData.keySet();

		_personImportModel.setAddedUserGroupMemberships(addedUserGroupMemberships);
		_personImportModel.setRemovedUserGroupMemberships(removedUserGroupMemberships);

		final Properties properties = new Properties();
		properties.setProperty("multiValueSeparator", DELIMITER);
		// The separator is registered for every dynamic key, including keys whose joined value
		// ended up null.
		dynamicAttributes
				.keySet()
				.forEach(key -> _personImportModel.addFieldParameters("person.dynamic." + key, properties));
		mapPersonDataToModel(personImportData);
	}

	@CheckForNull
	private String normalizeValue(
			@Nullable
			final String value)
	{
		// Trims surrounding whitespace and maps null, empty or whitespace-only strings to null.
		return StringUtils.stripToNull(value);
	}

	private void addMappedStaticFields(
			final Map<String, String> sourceFields,
			final ListMultimap<String, String> destinationFields,
			final String fieldNamePrefix)
	{
		// A blank static value is still stored, as a null value under its prefixed key, so the
		// field counts as imported.
		sourceFields.forEach((key, value) -> destinationFields.put(fieldNamePrefix + key, normalizeValue(value)));
	}

	private void addMappedDynamicFields(
			final ListMultimap<String, String> sourceFields,
			final ListMultimap<String, String> destinationFields,
			final String fieldNamePrefix)
	{
		final Set<String> keySet = sourceFields.keySet();
		keySet.forEach(key -> {
			final List<String> values = sourceFields.get(key);
			// Blank entries are dropped before joining; if all of them are dropped the join yields
			// "", which normalizeValue turns into null, so the key stays present with a null
			// value.
			final String valueString = values.stream()
					.map(this::normalizeValue)
					.filter(Objects::nonNull)
					.collect(Collectors.joining(DELIMITER));
			destinationFields.put(fieldNamePrefix + key, normalizeValue(valueString));
		});
	}

	private void mapPersonDataToModel(final ListMultimap<String, String> personImportData) {
		personImportData
				.forEach((key, value) -> _personImportModel.getImportedValues().put(key, value));
		// Only the first value under "person.password" becomes the plain password; any further
		// values remain only among the imported values.
		final List<String> passwords = personImportData.get("person.password");
		if (!passwords.isEmpty()) {
			_personImportModel.setPlainPassword(passwords.get(0));
		}
	}

	@Override
	public Iterable<List<GenericPersonImportModel>> getImportModels(
			final ImportSettings importSettings,
			final ImportStatistics statistics)
	throws ImportException
	{
		// The tenant check runs before counting, so a mismatch throws without touching the
		// statistics.
		if (!importSettings.getTenantId().equals(_personImportModel.getTenantId())) {
			throw new ImportException("tenantId mismatch. settings: " + importSettings.getTenantId() +
					", importModel: " + _personImportModel.getTenantId());
		}

		// Each call counts one processed person, so calling this twice counts the same person
		// twice.
		statistics.incProcessed(1);
		return ImmutableList.of(ImmutableList.of(_personImportModel));
	}

	@Override
	public Set<String> getImportedFieldNames()
	throws ImportException
	{
		return _processedFieldNames;
	}

}
