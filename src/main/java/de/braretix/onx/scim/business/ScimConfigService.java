/*
 * Keeps a tenant's SCIM configuration: the fields that can be mapped (a fixed default list plus
 * custom names stored through ScimAvailableFieldsMapper) and the mapping from those source fields
 * to target fields, read and written through ScimFieldMappingService. getFieldMappingConfigData
 * joins profile attributes and their labels, the available fields and the current mapping for the
 * admin screen. saveAvailableFields checks the new custom list and its renames before writing
 * anything. It then replaces the stored list and rewrites the mapping so renamed sources keep
 * their targets and removed sources lose theirs. A new mapping is stored only when its contents
 * differ.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.model.config.CurrentScimFieldMapping;
import de.braretix.onx.scim.model.config.ProfileAttributeInfo;
import de.braretix.onx.scim.model.config.ScimAvailableFieldData;
import de.braretix.onx.scim.model.config.ScimFieldMappingConfigData;
import de.braretix.onx.scim.persistence.ScimAvailableFieldsMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScimConfigService {

  /// The default SCIM attributes that are always available for mapping.
  /// Multi-valued attributes are listed with filters so that each entry
  /// addresses a single value.
  public static final List<String> DEFAULT_SCIM_ATTRIBUTES = List.of(
      "userName",
      "name.givenName",
      "name.middleName",
      "name.familyName",
      "name.honorificPrefix",
      "name.honorificSuffix",
      "displayName",
      "nickName",
      "profileUrl",
      "title",
      "userType",
      "preferredLanguage",
      "locale",
      "timezone",
      "active",
      "externalId",
      "emails[type eq \"work\"].value",
      "emails[type eq \"home\"].value",
      "emails[type eq \"other\"].value",
      "addresses[type eq \"work\"].formatted",
      "addresses[type eq \"work\"].streetAddress",
      "addresses[type eq \"work\"].locality",
      "addresses[type eq \"work\"].region",
      "addresses[type eq \"work\"].postalCode",
      "addresses[type eq \"work\"].country",
      "addresses[type eq \"other\"].formatted",
      "addresses[type eq \"other\"].streetAddress",
      "addresses[type eq \"other\"].locality",
      "addresses[type eq \"other\"].region",
      "addresses[type eq \"other\"].postalCode",
      "addresses[type eq \"other\"].country",
      "addresses[type eq \"home\"].formatted",
      "addresses[type eq \"home\"].streetAddress",
      "addresses[type eq \"home\"].locality",
      "addresses[type eq \"home\"].region",
      "addresses[type eq \"home\"].postalCode",
      "addresses[type eq \"home\"].country",
      "phoneNumbers[type eq \"work\"].value",
      "phoneNumbers[type eq \"mobile\"].value",
      "phoneNumbers[type eq \"fax\"].value",
      "roles[primary eq True].display",
      "roles[primary eq True].type",
      "roles[primary eq True].value"
  );

  /// The SCIM schema prefix used to recognize extension attributes in
  /// fully-qualified attribute notation (e.g.,
  /// <code>urn:ietf:params:scim:schemas:extension:myExtension:2.0:User:foo</code>)
  private static final String SCIM_EXTENSION_SCHEMA_PREFIX = "urn:ietf:params:scim:schemas:extension:";

  /// i18next namespace for custom profile attribute labels
  private static final String PROFILE_CUSTOM_NAMESPACE = "profile-custom";

  /// i18next namespace for default profile attribute labels
  private static final String PROFILE_DEFAULT_NAMESPACE = "profile-attributes-default";

  private final ScimFieldMappingService _scimFieldMappingService;
  private final ScimAvailableFieldsMapper _scimAvailableFieldsMapper;
  private final ProfileService _profileService;
  private final I18nextService _i18nextService;

  @Autowired
  public ScimConfigService(
      final ScimFieldMappingService scimFieldMappingService,
      final ScimAvailableFieldsMapper scimAvailableFieldsMapper,
      final ProfileService profileService,
      final I18nextService i18nextService) {
    super();
    this._scimFieldMappingService = scimFieldMappingService;
    this._scimAvailableFieldsMapper = scimAvailableFieldsMapper;
    this._profileService = profileService;
    this._i18nextService = i18nextService;
  }

  /// Returns all config data needed for the SCIM field mapping admin screen.
  /// Combines profile attributes with translations, available SCIM fields (default + custom),
  /// and the current field mapping.
  public ScimFieldMappingConfigData getFieldMappingConfigData(
      final AuthorizationContext authCtx,
      final TenantId tenantId,
      final String language) {
    // Get profile attributes configuration
    final ProfileAttributesConfiguration attrConfig = this._profileService.getAttributesConfiguration(authCtx);

    // Get i18next translations for profile attributes
    // Request both custom and default namespaces
    final Map<String, Object> translationResult = this._i18nextService.getTranslation(
        List.of(language),
        List.of(PROFILE_CUSTOM_NAMESPACE, PROFILE_DEFAULT_NAMESPACE),
        true,
        false);

    // Extract profile attribute labels from custom namespace
    final var labelsByName = extractProfileAttributeLabels(
        translationResult, language, PROFILE_CUSTOM_NAMESPACE);

    // Build profile-attributes list with section names
    final var profileAttributes = new ArrayList<ProfileAttributeInfo>();
    // Flattens all sections into one list in which each attribute carries its section's name; the
    // label is null when the custom namespace has no labels or no entry for that attribute name.
    for (final ProfileSectionConfiguration section : attrConfig.getSections()) {
      for (final ProfileAttributeConfiguration attr : section.getAttributes()) {
        // Only labels from the custom namespace are used here, although the default namespace was
        // requested as well.
        final var label = labelsByName != null ? labelsByName.get(attr.getName()) : null;
        profileAttributes.add(new ProfileAttributeInfo(
            attr.getName(), label, attr.getType(), section.getName()));
      }
    }

    // Get available SCIM fields (default + custom)
    final var availableScimAttributes = getAvailableScimFields(tenantId);

    // Get current field mapping
    final var existingMapping = this._scimFieldMappingService.getFieldMapping(tenantId);

    final CurrentScimFieldMapping currentMapping;
    // A tenant without a mapping gets a null current mapping rather than an empty one.
    if (existingMapping == null) {
      currentMapping = null;
    } else {
      // asMap turns the multimap into source field to collection of targets for the screen data.
      currentMapping = new CurrentScimFieldMapping(
          existingMapping.getVersion(),
          existingMapping.getCreatedAt(),
          existingMapping.getMapping().asMap());
    }

    return new ScimFieldMappingConfigData(
        availableScimAttributes,
        profileAttributes,
        currentMapping);
  }

  /**
   * Defaults come first in their fixed order, followed by the stored custom names in mapper order;
   * nothing is deduplicated here, and the save path rejects custom names equal to a default.
   */
  public List<ScimAvailableFieldData> getAvailableScimFields(final TenantId tenantId) {
    final var customAttributesPlain = this._scimAvailableFieldsMapper.getAll(tenantId);
    return Stream
        .concat(
            DEFAULT_SCIM_ATTRIBUTES.stream().map(it -> new ScimAvailableFieldData(it, ScimAvailableFieldData.Type.DEFAULT)),
            customAttributesPlain.stream().map(it -> new ScimAvailableFieldData(it, ScimAvailableFieldData.Type.CUSTOM)))
        .toList();
  }

  /// Returns all available SCIM field names that are extension attributes (i.e., start with the
  /// extension schema prefix, ignoring case)
  public List<String> getAvailableScimExtensionAttributes(final TenantId tenantId) {
    // The prefix test ignores case, so a custom name starting with the upper-cased prefix also
    // counts as an extension attribute.
    return getAvailableScimFields(tenantId).stream()
        .map(ScimAvailableFieldData::name)
        .filter(ScimConfigService::isExtensionAttribute)
        .toList();
  }

  public ScimFieldMapping getFieldMapping(final TenantId tenantId) {
    return this._scimFieldMappingService.getFieldMapping(tenantId);
  }

  public ScimFieldMapping createFieldMapping(
      final TenantId tenantId,
      final SetMultimap<String, String> fieldMapping,
      final ProfileId createdBy) {

    // The multimap's values are the targets, so each target may be reached from only one source;
    // for example, userName to {email} together with emails[type eq "work"].value to {email} is
    // rejected.
    if (hasDuplicates(fieldMapping.values())) {
      throw new IllegalArgumentException("Multiple source fields mapped to the same juco field are not allowed.");
    }

    return this._scimFieldMappingService.createFieldMapping(tenantId, fieldMapping, createdBy);
  }

  @Transactional
  public void saveAvailableFields(
      final TenantId tenantId,
      final List<String> fields,
      final Map<String, String> renamedFields,
      final ProfileId createdBy) {
    // Snapshot of the stored custom fields taken before replaceAllFields, needed to validate
    // renames and to work out which fields were deleted.
    final var existingCustomFields = new LinkedHashSet<String>(this._scimAvailableFieldsMapper.getAll(tenantId));
    final var sanitizedFields = sanitizeCustomFields(fields);
    final var sanitizedRenames = sanitizeRenames(renamedFields);
    // All checks run before any write, so an invalid request leaves both the field list and the
    // mapping unchanged.
    validateRenames(existingCustomFields, sanitizedFields, sanitizedRenames);

    // The field list is replaced even when the mapping needs no change.
    this._scimAvailableFieldsMapper.replaceAllFields(sanitizedFields, tenantId);

    final var existingMapping = this._scimFieldMappingService.getFieldMapping(tenantId);
    // Without a mapping only the field list needed updating.
    if (existingMapping == null) {
      return;
    }

    // Deleted means stored before, absent from the new list and not renamed away; for stored
    // {a,b,c}, new list {a,d} and renames {b to d}, only c is deleted.
    final Set<String> deletedFields = new HashSet<>(existingCustomFields);
    deletedFields.removeAll(sanitizedFields);
    deletedFields.removeAll(sanitizedRenames.keySet());

    // Mutable copy of the stored mapping; source keys that are not custom fields, such as
    // defaults, pass through untouched.
    final HashMultimap<String, String> updatedMapping = HashMultimap.create(existingMapping.getMapping());
    // All old names are removed first and the targets are read from the stored mapping, so swaps
    // and chains move each field's own targets.
    sanitizedRenames.keySet().forEach(updatedMapping::removeAll);
    sanitizedRenames.forEach((oldName, newName) -> {
      // A renamed field with no targets gives an empty set, so putAll adds nothing for the new
      // name.
      final var mappedTargets = Set.copyOf(existingMapping.getMapping().get(oldName));
      // If the new name is a source key that is not renamed away, its targets are merged with the
      // moved ones.
      updatedMapping.putAll(newName, mappedTargets);
    });
    // Runs after the renames; a deleted name cannot be a rename target because every target must
    // be in the new list.
    deletedFields.forEach(updatedMapping::removeAll);

    // Multimap equality compares all key and target pairs, so renames that end in the same
    // mapping, or a save that only changes the list, store nothing.
    if (Objects.equals(existingMapping.getMapping(), updatedMapping)) {
      return;
    }

    // Goes straight to the mapping service, without the duplicate-target check that
    // createFieldMapping in this class applies.
    this._scimFieldMappingService.createFieldMapping(tenantId, updatedMapping, createdBy);
  }

  /**
   * Adds every source field of the tenant's current field mapping that is neither a default SCIM
   * attribute nor one of the stored custom fields to the tenant's custom available fields, so that
   * mappings saved before custom fields existed keep pointing at an available field. The mapping
   * itself stays as it is; a tenant without a mapping, or whose source fields are all available
   * already, is left untouched.
   */
  @Transactional
  public void migrateUnmappedScimAttributesToAvailableFields(final TenantId tenantId) {
    final var existingMapping = this._scimFieldMappingService.getFieldMapping(tenantId);
    if (existingMapping == null) {
      return;
    }
    final var customFields = new LinkedHashSet<String>(this._scimAvailableFieldsMapper.getAll(tenantId));
    // Count before adding; since the set ignores names already present, a size change is the only
    // sign that a mapping source was new.
    final int storedFieldCount = customFields.size();
    for (final String sourceField : existingMapping.getMapping().keySet()) {
      // Source keys are trimmed only for the comparison; the mapping keys themselves are not
      // rewritten, and blank keys are skipped.
      final var trimmed = sourceField.trim();
      if (!trimmed.isEmpty() && !DEFAULT_SCIM_ATTRIBUTES.contains(trimmed)) {
        customFields.add(trimmed);
      }
    }
    if (customFields.size() != storedFieldCount) {
      this._scimAvailableFieldsMapper.replaceAllFields(customFields, tenantId);
    }
  }

  /**
   * Stops at the first element that Set.add reports as already seen; an empty iterable yields
   * false.
   */
  private static <T> boolean hasDuplicates(final Iterable<T> all) {
    final Set<T> set = new HashSet<>();
    for (final T each : all) {
      if (!set.add(each)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the trimmed names in input order; " a" and "a" count as duplicates, the comparison is
   * case-sensitive, and any null, blank, repeated or default name aborts the whole save.
   */
  private static LinkedHashSet<String> sanitizeCustomFields(final Collection<String> fields) {
    final var sanitized = new LinkedHashSet<String>();
    final Set<String> normalized = new HashSet<>();

    for (final var field : fields) {
      final var trimmed = normalizeFieldName(field);
      if (!normalized.add(trimmed)) {
        throw new IllegalArgumentException("Custom SCIM fields must be unique.");
      }
      if (DEFAULT_SCIM_ATTRIBUTES.contains(trimmed)) {
        throw new IllegalArgumentException(String.format("Custom SCIM field '%s' is a reserved default field.", trimmed));
      }
      sanitized.add(trimmed);
    }

    return sanitized;
  }

  /**
   * Trims both sides and drops renames that change nothing, so " a " to "a" is ignored; two keys
   * that trim to the same old name throw.
   */
  private static Map<String, String> sanitizeRenames(final Map<String, String> renamedFields) {
    final var sanitized = new HashMap<String, String>();
    // Returns a fresh mutable map even for empty input.
    if (renamedFields.isEmpty()) {
      return sanitized;
    }

    for (final var rename : renamedFields.entrySet()) {
      final var oldName = normalizeFieldName(rename.getKey());
      final var newName = normalizeFieldName(rename.getValue());
      if (Objects.equals(oldName, newName)) {
        continue;
      }
      if (sanitized.put(oldName, newName) != null) {
        throw new IllegalArgumentException("A custom SCIM field can only be renamed once per request.");
      }
    }

    return sanitized;
  }

  /**
   * Each old name must be a stored custom field and each new name must be in the new list, not a
   * default, and used by one rename only; a new name that is also a kept field is allowed, and its
   * targets are then merged in saveAvailableFields.
   */
  private static void validateRenames(
      final Set<String> existingCustomFields,
      final Set<String> newCustomFields,
      final Map<String, String> renames) {
    final Set<String> usedTargets = new HashSet<>();

    for (final var rename : renames.entrySet()) {
      final var oldName = rename.getKey();
      final var newName = rename.getValue();

      if (!existingCustomFields.contains(oldName)) {
        throw new IllegalArgumentException(String.format("Cannot rename unknown custom SCIM field '%s'.", oldName));
      }
      if (!newCustomFields.contains(newName)) {
        throw new IllegalArgumentException(
            String.format("Rename target '%s' must be part of saved custom SCIM fields.", newName));
      }
      if (DEFAULT_SCIM_ATTRIBUTES.contains(newName)) {
        throw new IllegalArgumentException(String.format("Rename target '%s' is a reserved default SCIM field.", newName));
      }
      if (!usedTargets.add(newName)) {
        throw new IllegalArgumentException("Multiple rename operations target the same custom SCIM field.");
      }
    }
  }

  /**
   * Shared by field names and rename entries, so both sides reject null and blank names in the
   * same way.
   */
  private static String normalizeFieldName(final @Nullable String fieldName) {
    if (fieldName == null) {
      throw new IllegalArgumentException("Custom SCIM field names must not be null.");
    }

    final var trimmed = fieldName.trim();
    if (trimmed.isEmpty()) {
      throw new IllegalArgumentException("Custom SCIM field names must not be empty.");
    }
    return trimmed;
  }

  /**
   * Compares only the first prefix-length characters, ignoring case; names shorter than the prefix
   * never match.
   */
  private static boolean isExtensionAttribute(final String fieldName) {
    return fieldName.regionMatches(
        true, 0,
        SCIM_EXTENSION_SCHEMA_PREFIX, 0,
        SCIM_EXTENSION_SCHEMA_PREFIX.length());
  }

  /// Extracts the 'profileAttribute' mapping from translations for a given namespace.
  /// Returns null if no profileAttribute mapping exists.
  @SuppressWarnings("unchecked")
  private static @Nullable Map<String, String> extractProfileAttributeLabels(
      final Map<String, Object> translationResult,
      final String language,
      final String namespace) {
    // Navigate: result[language][namespace]['profileAttribute']
    final var nsMap = (Map<String, Object>) translationResult.get(language);
    // Absent language or namespace entries mean no labels, so callers must handle null.
    if (nsMap == null) {
      return null;
    }
    final var customNs = (Map<String, Object>) nsMap.get(namespace);
    if (customNs == null) {
      return null;
    }
    // The generic casts are unchecked; null is returned when the namespace has no profileAttribute
    // entry.
    return (Map<String, String>) customNs.get("profileAttribute");
  }
}
