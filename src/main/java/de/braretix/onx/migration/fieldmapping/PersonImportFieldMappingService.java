package de.braretix.onx.migration.fieldmapping;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.impl.PropertiesBasedFieldMapping;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMapping;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingEntry;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingId;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingInput;
import de.braretix.onx.migration.fieldmapping.persistence.PersonImportFieldMappingMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Application service for administrating person import field mappings. Validates and persists them tenant-scoped and
 * provides the lookup and the migration of configured field mapping files.
 */
@Service
public class PersonImportFieldMappingService {

	/**
	 * The {@link ImportMethod}s a field mapping may have: LDAP, CSV and database imports.
	 */
	public static final Set<ImportMethod> SUPPORTED_IMPORT_METHODS = Sets.immutableEnumSet(
			ImportMethod.LDAP, ImportMethod.CSV, ImportMethod.DATABASE);

	/**
	 * Checked against the stripped key, so surrounding whitespace does not count toward the limit.
	 */
	private static final int MAX_IMPORT_KEY_LENGTH = 255;

	/**
	 * Checked against the stripped description; a blank description is stored as null and skips
	 * this limit.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 1024;

	private final PersonImportFieldMappingMapper _mapper;

	private final MigrationSettings _migrationSettings;

	@Autowired
	public PersonImportFieldMappingService(final PersonImportFieldMappingMapper mapper, final MigrationSettings migrationSettings) {
		_mapper = mapper;
		_migrationSettings = migrationSettings;
	}

	/**
	 * @return all field mappings of the given tenant
	 */
	public List<PersonImportFieldMapping> list(final TenantId tenantId) {
		return _mapper.findAll(tenantId);
	}

	/**
	 * @return the field mapping with the given ID, if it exists in the given tenant
	 */
	public Optional<PersonImportFieldMapping> find(final TenantId tenantId, final PersonImportFieldMappingId id) {
		// The mapper returns null for an ID that is absent in the tenant.
		return Optional.ofNullable(_mapper.findById(tenantId, id));
	}

	/**
	 * @return the field mapping of the given import key, if it exists in the given tenant
	 */
	public Optional<PersonImportFieldMapping> findByImportKey(final TenantId tenantId, final String importKey) {
		return Optional.ofNullable(_mapper.findByImportKey(tenantId, importKey));
	}

	/**
	 * Returns the field mapping of the given import key, but only while the database-based mapping lookup is enabled.
	 * While the switch is off every import resolves as if no mapping were stored.
	 *
	 * @return the database-based field mapping to apply, if any
	 */
	public Optional<PersonImportFieldMapping> findForImport(final TenantId tenantId, final String importKey) {
		// The switch is read on every call, so toggling it takes effect for the next import
		// without a restart.
		return _migrationSettings.isPersonImportFieldMappingsFromDatabaseEnabled() ? findByImportKey(tenantId, importKey) : Optional.empty();
	}

	/**
	 * Creates a field mapping in the given tenant.
	 *
	 * @throws ImportKeyAlreadyExistsException if a field mapping for the given import key already exists
	 */
	@Transactional
	public PersonImportFieldMapping create(final TenantId tenantId, final String importKey, final ImportMethod importMethod,
			@Nullable final String description, final List<PersonImportFieldMappingEntry> entries, final PersonId createdBy) {
		// Validation comes first, so the duplicate check uses the stripped key: " hr " is looked
		// up as "hr".
		final PersonImportFieldMappingInput mapping = validated(new PersonImportFieldMappingInput(importKey, importMethod, description, entries));
		// This check gives the usual duplicate error. insertIfAbsent below still covers a
		// concurrent insert of the same key.
		if (_mapper.findByImportKey(tenantId, mapping.importKey()) != null) {
			throw new ImportKeyAlreadyExistsException(mapping.importKey());
		}
		final PersonImportFieldMappingId id = PersonImportFieldMappingId.random();
		_mapper.insertIfAbsent(tenantId, id, mapping, createdBy);
		// A null read-back of the freshly generated ID means insertIfAbsent stored nothing.
		final PersonImportFieldMapping created = _mapper.findById(tenantId, id);
		if (created == null) {
			// Lost a concurrent creation race for the same import key.
			throw new ImportKeyAlreadyExistsException(mapping.importKey());
		}
		return created;
	}

	/**
	 * Replaces a field mapping.
	 *
	 * @return the updated field mapping, empty if no mapping with the given ID exists in the given tenant
	 * @throws ImportKeyAlreadyExistsException if the new import key is already used by another field mapping
	 */
	@Transactional
	public Optional<PersonImportFieldMapping> update(final TenantId tenantId, final PersonImportFieldMappingId id, final String importKey,
			final ImportMethod importMethod, @Nullable final String description, final List<PersonImportFieldMappingEntry> entries, final PersonId updatedBy) {
		// Invalid input throws IllegalArgumentException even when the ID does not exist.
		final PersonImportFieldMappingInput mapping = validated(new PersonImportFieldMappingInput(importKey, importMethod, description, entries));
		if (_mapper.findById(tenantId, id) == null) {
			return Optional.empty();
		}
		final PersonImportFieldMapping sameKey = _mapper.findByImportKey(tenantId, mapping.importKey());
		// The key may stay the same on update: a match on this very ID is not a conflict.
		if (sameKey != null && !sameKey.id().equals(id)) {
			throw new ImportKeyAlreadyExistsException(mapping.importKey());
		}
		_mapper.update(tenantId, id, mapping, updatedBy);
		// Returns the row as read back after the update, not the validated input.
		return find(tenantId, id);
	}

	/**
	 * Deletes a field mapping.
	 *
	 * @return {@code true} if it existed in the given tenant and was removed
	 */
	@Transactional
	public boolean delete(final TenantId tenantId, final PersonImportFieldMappingId id) {
		// The return value rests on this lookup; the result of the delete call itself is not
		// inspected.
		if (_mapper.findById(tenantId, id) == null) {
			return false;
		}
		_mapper.delete(tenantId, id);
		return true;
	}

	/**
	 * Imports the given field mapping file of an import into the given tenant. An already existing mapping is never
	 * overwritten, so the migration is idempotent.
	 *
	 * @return the newly imported field mapping, empty if one already existed for the import key so that the file was
	 *         ignored
	 */
	@Transactional
	public Optional<PersonImportFieldMapping> migrateFromFile(final TenantId tenantId, final String importKey, final ImportMethod importMethod,
			final String fieldMappingFile, @Nullable final PersonId migratedBy) throws IOException {
		// Checked before the file is parsed, so a tenant that already has a mapping never opens
		// the file.
		if (_mapper.findByImportKey(tenantId, importKey) != null) {
			return Optional.empty();
		}
		// The generated description counts toward the 1024 character limit. A file without source
		// attributes yields no entries and fails validation.
		final PersonImportFieldMappingInput mapping = validated(new PersonImportFieldMappingInput(importKey, importMethod,
				"Migrated from " + fieldMappingFile, toEntries(new PropertiesBasedFieldMapping(fieldMappingFile))));
		final PersonImportFieldMappingId id = PersonImportFieldMappingId.random();
		_mapper.insertIfAbsent(tenantId, id, mapping, migratedBy);
		// Empty when insertIfAbsent stored nothing, for example when a concurrent migration
		// inserted the key first. That is the same result as an already existing mapping.
		return Optional.ofNullable(_mapper.findById(tenantId, id));
	}

	/**
	 * Converts a parsed properties based {@link FieldMapping} into the database representation, one entry per source
	 * attribute. The entries are sorted by source attribute and the JuCo fields of each entry in natural order.
	 */
	static List<PersonImportFieldMappingEntry> toEntries(final FieldMapping fieldMapping) {
		// Sorting gives the same entry order for the same file. Source attributes "mail" and "cn"
		// become the entries cn, mail.
		return fieldMapping.getSourceAttributeNames().stream()
				.sorted()
				.map(sourceAttribute -> new PersonImportFieldMappingEntry(sourceAttribute,
						Ordering.natural().sortedCopy(fieldMapping.getJuCoField(sourceAttribute)),
						toMap(fieldMapping.getAttributeParameters(sourceAttribute))))
				.toList();
	}

	/**
	 * A null Properties yields an empty map. Only String keys with String values, including
	 * defaults, are copied.
	 */
	private static Map<String, String> toMap(@Nullable final Properties properties) {
		return properties == null
				? Map.of()
				: properties.stringPropertyNames().stream().collect(Collectors.toMap(name -> name, properties::getProperty));
	}

	private static PersonImportFieldMappingInput validated(final PersonImportFieldMappingInput mapping) {
		// strip keeps null as null, and isEmpty then rejects it like a blank key.
		final String importKey = StringUtils.strip(mapping.importKey());
		if (StringUtils.isEmpty(importKey) || importKey.length() > MAX_IMPORT_KEY_LENGTH) {
			throw new IllegalArgumentException("importKey must not be blank and at most " + MAX_IMPORT_KEY_LENGTH + " characters long.");
		}
		if (!SUPPORTED_IMPORT_METHODS.contains(mapping.importMethod())) {
			throw new IllegalArgumentException("importMethod must be one of " + SUPPORTED_IMPORT_METHODS + ", got " + mapping.importMethod());
		}
		final String description = StringUtils.stripToNull(mapping.description());
		if (description != null && description.length() > MAX_DESCRIPTION_LENGTH) {
			throw new IllegalArgumentException("description must be at most " + MAX_DESCRIPTION_LENGTH + " characters long.");
		}
		if (mapping.entries().isEmpty()) {
			throw new IllegalArgumentException("A field mapping needs at least one entry.");
		}
		final Set<String> sourceAttributes = new HashSet<>();
		final List<PersonImportFieldMappingEntry> entries = new ArrayList<>();
		for (final PersonImportFieldMappingEntry entry : mapping.entries()) {
			final String sourceAttribute = StringUtils.strip(entry.sourceAttribute());
			if (StringUtils.isEmpty(sourceAttribute)) {
				throw new IllegalArgumentException("sourceAttribute must not be blank.");
			}
			// Duplicates are detected after stripping, so "cn" and " cn " collide.
			if (!sourceAttributes.add(sourceAttribute)) {
				throw new IllegalArgumentException("Duplicate sourceAttribute '" + sourceAttribute + "'.");
			}
			// Null elements stay null after strip and are rejected by the isEmpty check below.
			final List<String> profileAttributes = entry.profileAttributes().stream().map(StringUtils::strip).toList();
			if (profileAttributes.isEmpty() || profileAttributes.stream().anyMatch(StringUtils::isEmpty)) {
				throw new IllegalArgumentException("profileAttributes of '" + sourceAttribute + "' must contain at least one non-blank attribute.");
			}
			// Parameter names are only checked for blanks, not stripped; names and values are
			// passed on as given.
			if (entry.parameters().keySet().stream().anyMatch(StringUtils::isBlank)) {
				throw new IllegalArgumentException("Parameter names of '" + sourceAttribute + "' must not be blank.");
			}
			entries.add(new PersonImportFieldMappingEntry(sourceAttribute, profileAttributes, entry.parameters()));
		}
		// A new input carrying the stripped values is returned; the passed mapping is left
		// unchanged.
		return new PersonImportFieldMappingInput(importKey, mapping.importMethod(), description, entries);
	}
}
