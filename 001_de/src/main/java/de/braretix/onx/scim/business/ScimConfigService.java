/*
 * Builds the SCIM field-mapping configuration for a tenant and edits the tenant's list of custom
 * SCIM fields. getFieldMappingConfigData combines profile attributes from ProfileService, labels
 * read from an i18next translation result, the available SCIM fields and the current mapping.
 * Available fields are the fixed default list followed by the tenant's custom fields.
 * saveAvailableFields normalizes and validates the new custom field list and renames, replaces the
 * stored list, then rewrites the current mapping by moving renamed keys and dropping deleted ones.
 * A new mapping version is created only when that rewrite changes something. Mapping keys are SCIM
 * field names and values are profile attribute names.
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

@Service
public class ScimConfigService {

    /**
     * Default SCIM attribute paths, always listed before the tenant's custom fields (43 entries).
     * Custom fields and rename targets equal to any entry are rejected. Bracketed entries use SCIM
     * filter syntax to address one typed element of a multi-valued attribute.
     */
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
    /**
     * Matched case-insensitively against the start of a field name by isExtensionAttribute. No
     * default entry starts with it, so only custom fields can match.
     */
    private static final String SCIM_EXTENSION_SCHEMA_PREFIX = "urn:ietf:params:scim:schemas:extension:";
    /**
     * Namespace whose profileAttribute block supplies the attribute labels.
     */
    private static final String PROFILE_CUSTOM_NAMESPACE = "profile-custom";
    /**
     * Requested in the same translation call as the custom namespace.
     */
    private static final String PROFILE_DEFAULT_NAMESPACE = "profile-attributes-default";

    private final ScimFieldMappingService _scimFieldMappingService;
    private final ScimAvailableFieldsService _scimAvailableFieldsService;
    private final ProfileService _profileService;
    private final I18nextService _i18nextService;

    @Autowired
    public ScimConfigService(
        final ScimFieldMappingService scimFieldMappingService,
        final ScimAvailableFieldsService scimAvailableFieldsService,
        final ProfileService profileService,
        final I18nextService i18nextService
    ) {
        _scimFieldMappingService = scimFieldMappingService;
        _scimAvailableFieldsService = scimAvailableFieldsService;
        _profileService = profileService;
        _i18nextService = i18nextService;
    }

    /**
     * Returns everything needed to render the SCIM field-mapping configuration in one call:
     * the list of available SCIM fields, the list of profile attributes with their labels resolved
     * from the custom profile translations, and the currently active field-mapping
     * (or {@code null} if none has been configured yet).
     *
     * @param authCtx  the authorization context used to load the profile attributes configuration.
     * @param tenantId the tenant to operate on.
     * @param language the language code used for the attribute labels.
     */
    public ScimFieldMappingConfigData getFieldMappingConfigData(
        final AuthorizationContext authCtx,
        final TenantId tenantId,
        final String language
    ) {
        // Section order, and attribute order within each section, decide the order of the returned
        // profile attribute list.
        final ProfileAttributesConfiguration attrConfig = _profileService.getAttributesConfiguration(authCtx);

        // Asks for a single language and both namespaces. The nested result is then read by
        // extractProfileAttributeLabels.
        final Map<String, Object> translationResult = _i18nextService.getTranslation(
            List.of(language),
            List.of(PROFILE_CUSTOM_NAMESPACE, PROFILE_DEFAULT_NAMESPACE),
            true,
            false
        );

        // Null when the language, the namespace or the profileAttribute block is absent from the
        // result; every label then stays null.
        final Map<String, String> labelsByName = extractProfileAttributeLabels(translationResult, language, PROFILE_CUSTOM_NAMESPACE);

        final List<ProfileAttributeInfo> profileAttributes = new ArrayList<>();
        for (ProfileSectionConfiguration section : attrConfig.getSections()) {
            for (ProfileAttributeConfiguration attr : section.getAttributes()) {
                // An attribute without a translation gets a null label, not its name as a
                // fallback.
                final String label = labelsByName != null ? labelsByName.get(attr.getName()) : null;
                profileAttributes.add(new ProfileAttributeInfo(attr.getName(), label, attr.getType(), section.getName()));
            }
        }

        final List<ScimAvailableFieldData> availableScimAttributes = getAvailableScimFields(tenantId);

        // Null when the tenant has no mapping yet; currentMapping is then passed on as null.
        final ScimFieldMapping existingMapping = _scimFieldMappingService.getFieldMapping(tenantId);
        final CurrentScimFieldMapping currentMapping = (existingMapping == null)
            ? null
            : new CurrentScimFieldMapping(
            existingMapping.getVersion(),
            existingMapping.getCreatedAt(),
            existingMapping.getMapping().asMap()
        );

        return new ScimFieldMappingConfigData(availableScimAttributes, profileAttributes, currentMapping);
    }


    /**
     * Stream.toList returns an unmodifiable list. With one custom field stored, the result holds
     * 44 entries: the 43 defaults in declared order, then the custom field. Custom fields come in
     * the iteration order of the set returned by ScimAvailableFieldsService.
     */
    public List<ScimAvailableFieldData> getAvailableScimFields(TenantId tenantId) {
        final Set<String> customAttributes = _scimAvailableFieldsService.getAll(tenantId);

        final var defaultFields = DEFAULT_SCIM_ATTRIBUTES.stream()
            .map(attribute -> new ScimAvailableFieldData(attribute, ScimAvailableFieldData.Type.DEFAULT));
        final var customFields = customAttributes.stream()
            .map(attribute -> new ScimAvailableFieldData(attribute, ScimAvailableFieldData.Type.CUSTOM));

        return Stream.concat(defaultFields, customFields).toList();
    }

    /**
     * Keeps only names starting with the extension schema prefix. Defaults never match, so the
     * result is a subset of the custom fields, in their listed order.
     */
    public List<String> getAvailableScimExtensionAttributes(TenantId tenantId) {
        List<ScimAvailableFieldData> availableScimAttributes = getAvailableScimFields(tenantId);
        return availableScimAttributes.stream().map(ScimAvailableFieldData::name).filter(ScimConfigService::isExtensionAttribute).toList();
    }

    /**
     * Returns null when the tenant has no mapping.
     */
    public ScimFieldMapping getFieldMapping(TenantId tenantId) {
        return _scimFieldMappingService.getFieldMapping(tenantId);
    }

    public ScimFieldMapping createFieldMapping(
        TenantId tenantId,
        SetMultimap<String, String> fieldMapping,
        ProfileId createdBy
    ) {
        // values() yields one element per key-value pair, so a target reached from two keys
        // appears twice. For example, userName→login together with nickName→login throws. One key
        // cannot hold the same target twice in a SetMultimap.
        if (hasDuplicates(fieldMapping.values())) {
            throw new IllegalArgumentException("Multiple source fields mapped to the same juco field are not allowed.");
        }
        return _scimFieldMappingService.createFieldMapping(tenantId, fieldMapping, createdBy);
    }

    /**
     * Persists the custom SCIM fields for a tenant and, if the field mapping changed, publishes a new field mapping.
     * When custom fields are renamed or removed, all field mapping entries referring to them are automatically
     * adjusted.
     *
     * @param tenantId the tenant for which the custom fields are configured
     * @param fields the desired list of custom SCIM fields (defaults must not be included)
     * @param renamedFields map of {@code oldName -> newName} renames applied to the field mapping
     * @param createdBy the profile performing the update
     */
    public void saveAvailableFields(
        final TenantId tenantId,
        final List<String> fields,
        final Map<String, String> renamedFields,
        final ProfileId createdBy
    ) {
        // Snapshot taken before the replace below. It is needed to validate rename sources and to
        // work out which fields were deleted.
        final LinkedHashSet<String> existingCustomFields = new LinkedHashSet<>(_scimAvailableFieldsService.getAll(tenantId));
        // Trimmed, unique, non-default names in request order; null or blank entries throw.
        final LinkedHashSet<String> sanitizedFields = sanitizeCustomFields(fields);
        final Map<String, String> sanitizedRenames = sanitizeRenames(renamedFields);
        // All validation runs before any write, so an invalid request leaves both the stored
        // fields and the mapping unchanged.
        validateRenames(existingCustomFields, sanitizedFields, sanitizedRenames);
        // The field list is replaced even when the tenant has no mapping yet.
        _scimAvailableFieldsService.replaceAllFields(sanitizedFields, tenantId);

        final ScimFieldMapping existingMapping = _scimFieldMappingService.getFieldMapping(tenantId);
        if (existingMapping == null) {
            return;
        }

        // Deleted means stored before, absent from the new list and not the source of a rename.
        // Example: stored {a,b,c}, new list {a,d} and rename {b→d} give deleted {c}.
        final Set<String> deletedFields = new java.util.HashSet<>(existingCustomFields);
        deletedFields.removeAll(sanitizedFields);
        // renamed fields are no longer considered deleted
        deletedFields.removeAll(sanitizedRenames.keySet());

        // Mutable copy, so the stored mapping can still be compared and read below.
        SetMultimap<String, String> updatedMapping = HashMultimap.create(existingMapping.getMapping());
        // All old names are removed first and the targets are read from the stored mapping, so
        // swaps and chains move each field's own targets.
        sanitizedRenames.keySet().forEach(updatedMapping::removeAll);
        // Targets come from the unchanged stored mapping. With a→x, b→y and renames {a→b, b→a},
        // both keys are cleared first, then b gets {x} and a gets {y}. A rename source that has no
        // mapping entry yields an empty set and adds nothing.
        sanitizedRenames.forEach((oldName, newName) -> {
            final Set<String> mappedTargets = Set.copyOf(existingMapping.getMapping().get(oldName));
            updatedMapping.putAll(newName, mappedTargets);
        });
        // Runs after the renames. Rename sources were excluded from deletedFields, and rename
        // targets are always in the new list, so moved targets are never dropped here.
        deletedFields.forEach(updatedMapping::removeAll);

        // Multimap equality compares the key-value pairs. If the renames and deletions touched no
        // mapped key, no new version is written or published.
        if (Objects.equals(existingMapping.getMapping(), updatedMapping)) {
            return;
        }

        // Goes straight to ScimFieldMappingService, which stores a new version, clears attributes
        // that are no longer mapped and publishes.
        _scimFieldMappingService.createFieldMapping(tenantId, updatedMapping, createdBy);
    }

    /**
     * Stops at the first repeated element; an empty input yields false.
     */
    private static <T> boolean hasDuplicates(Iterable<T> all) {
        Set<T> set = new HashSet<T>();
        for (T each : all) {
            // element was added -> set does not have a duplicate yet
            if (!set.add(each)) {
                // there already is an element that is equal
                return true;
            }
        }
        return false;
    }

    /**
     * Names are compared after trimming, so " foo" and "foo" collide and throw. The LinkedHashSet
     * keeps the request order for storage.
     */
    private static LinkedHashSet<String> sanitizeCustomFields(final Collection<String> fields) {
        final LinkedHashSet<String> sanitized = new LinkedHashSet<>();
        final Set<String> normalized = new java.util.HashSet<>();
        for (String field : fields) {
            final String trimmed = normalizeFieldName(field);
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
     * A rename whose old and new names are equal after trimming is dropped as a no-op. The result
     * is a fresh mutable map even when the input is empty.
     */
    private static Map<String, String> sanitizeRenames(final Map<String, String> renamedFields) {
        final Map<String, String> sanitized = new HashMap<>();
        if (renamedFields.isEmpty()) {
            return sanitized;
        }

        for (Map.Entry<String, String> rename : renamedFields.entrySet()) {
            final String oldName = normalizeFieldName(rename.getKey());
            final String newName = normalizeFieldName(rename.getValue());

            if (Objects.equals(oldName, newName)) {
                continue;
            }
            // Throws when two input keys trim to the same old name, e.g. "a" and " a".
            if (sanitized.put(oldName, newName) != null) {
                throw new IllegalArgumentException("A custom SCIM field can only be renamed once per request.");
            }
        }
        return sanitized;
    }

    /**
     * Each rename must start from a currently stored custom field, land on a field in the new
     * list, and no two renames may share a target. The first broken rule throws
     * IllegalArgumentException.
     */
    private static void validateRenames(
        final Set<String> existingCustomFields,
        final Set<String> newCustomFields,
        final Map<String, String> renames
    ) {
        final Set<String> usedTargets = new java.util.HashSet<>();
        for (Map.Entry<String, String> rename : renames.entrySet()) {
            final String oldName = rename.getKey();
            final String newName = rename.getValue();

            if (!existingCustomFields.contains(oldName)) {
                throw new IllegalArgumentException(String.format("Cannot rename unknown custom SCIM field '%s'.", oldName));
            }
            if (!newCustomFields.contains(newName)) {
                throw new IllegalArgumentException(String.format("Rename target '%s' must be part of saved custom SCIM fields.", newName));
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
     * Shared by field and rename sanitizing, so null and blank names fail the same way in both.
     */
    private static String normalizeFieldName(final @Nullable String fieldName) {
        if (fieldName == null) {
            throw new IllegalArgumentException("Custom SCIM field names must not be null.");
        }
        final String trimmed = fieldName.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("Custom SCIM field names must not be empty.");
        }
        return trimmed;
    }

    private static boolean isExtensionAttribute(final String fieldName) {
        // regionMatches with ignoreCase true compares only the first prefix-length characters;
        // names shorter than the prefix return false.
        return fieldName.regionMatches(true, 0, SCIM_EXTENSION_SCHEMA_PREFIX, 0, SCIM_EXTENSION_SCHEMA_PREFIX.length());
    }

    /**
     * Extracts the {@code profileAttribute} block from the deeply-nested translation result for
     * a single language. The {@link I18nextService} returns a map keyed by language code (top level),
     * then by namespace, then by translation key. The {@code profileAttribute} entry in the
     * given namespace is an inner map keyed by attribute name.
     *
     * @return the inner map (attribute name &rarr; label) or {@code null} if nothing was found.
     */
    @SuppressWarnings("unchecked")
    private static @Nullable Map<String, String> extractProfileAttributeLabels(
        final Map<String, Object> translationResult,
        final String language,
        final String namespace
    ) {
        // The casts assume nested maps. A non-map value at the language or namespace level throws
        // ClassCastException. The element types of the returned map are not checked here.
        final Map<String, Object> nsMap = (Map<String, Object>) translationResult.get(language);
        if (nsMap == null) {
            return null;
        }
        final Map<String, Object> customNs = (Map<String, Object>) nsMap.get(namespace);
        if (customNs == null) {
            return null;
        }
        return (Map<String, String>) customNs.get("profileAttribute");
    }
}
