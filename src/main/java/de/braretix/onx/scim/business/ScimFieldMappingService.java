/*
 * Stores versioned field mappings per tenant and applies them to profiles. Each mapping is a
 * multimap from a SCIM path to profile attribute names. Creating a mapping inserts the next
 * version and reads it back as current. It then clears, on every SCIM-imported person of the
 * tenant, each attribute that the previous version mapped but the new one no longer does.
 * Importing a SCIM user resource reads each mapped path, turns string and null values into
 * attribute values, groups them into blocks by configured section, merges each block and posts a
 * change event.
 */
package de.braretix.onx.scim.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.ScimException;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.scim.kafka.ScimFieldMappingProducer;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;
import de.braretix.onx.scim.persistence.model.DbScimUserResource;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.NullNode;
import tools.jackson.databind.node.StringNode;

@Service
public class ScimFieldMappingService
{
    private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingService.class);

    /**
     * Holds the versioned mappings; the current and previous versions are looked up from it by
     * tenant.
     */
    private final ScimFieldMappingMapper _fieldMappingMapper;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final PersonReadDataService _personReadDataService;
    private final JCEventBus _eventBus;
    /**
     * Used only when republishing an existing mapping.
     */
    private final ScimFieldMappingProducer _producer;

    @Autowired
    public ScimFieldMappingService(final ScimFieldMappingMapper fieldMappingMapper,
                                   final ProfileReadWriteDataService profileReadWriteDataService,
                                   final PersonImportMappingDAO personImportMappingDAO,
                                   final PersonReadDataService personReadDataService,
                                   final JCEventBus eventBus,
                                   final ScimFieldMappingProducer producer)
    {
        _fieldMappingMapper = fieldMappingMapper;
        _producer = producer;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personImportMappingDAO = personImportMappingDAO;
        _personReadDataService = personReadDataService;
        _eventBus = eventBus;
    }

    public ScimFieldMapping createFieldMapping(final TenantId tenantId,
                                               final SetMultimap<String, String> fieldMapping,
                                               final ProfileId createdBy)
    {
        // The new version is one above the latest stored one; a latest version of 3 gives 4.
        final int newLatestVersion = _fieldMappingMapper.latestVersion(tenantId) + 1;
        _fieldMappingMapper.insertFieldMapping(newLatestVersion, tenantId, fieldMapping, createdBy.asPersonId());

        // The row is read back because the returned mapping carries fields, such as the creation
        // time, that were not passed to the insert.
        final DbFieldMapping createdFieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);

        if (createdFieldMapping == null) {
            throw new IllegalStateException(String.format("Could not retrieve created fieldmapping for tenant %s",
                                                          tenantId));
        }

        // Runs only after the insert, so the new version is current and the previous lookup finds
        // the version before it.
        removePreviouslyMappedAttributeValues(tenantId, createdFieldMapping);

        return toScimFieldMapping(createdFieldMapping);
    }

    /**
     * Returns null when the tenant has no mapping.
     */
    public @Nullable ScimFieldMapping getFieldMapping(final TenantId tenantId)
    {
        final DbFieldMapping fieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);

        return fieldMapping == null ? null : toScimFieldMapping(fieldMapping);
    }

    /**
     * Compares only the attribute names on the value side. Keys are ignored, so an attribute moved
     * to another SCIM path is not reported. Example: previous {name.givenName→firstName,
     * title→jobTitle} and current {name.givenName→firstName} give {jobTitle}. A null on either
     * side gives an empty set.
     */
    private Set<String> findRemovedJustAttributes(final @Nullable ScimFieldMapping current,
                                                  final @Nullable ScimFieldMapping previous)
    {
        if (current == null || previous == null) {
            return Set.of();
        }

        final Collection<String> currentValues = current.getMapping().values();
        final Collection<String> previousValues = previous.getMapping().values();

        return previousValues.stream().filter(val -> !currentValues.contains(val)).collect(Collectors.toSet());
    }

    /**
     * Groups the name→value map into one block per configured section and merges each block into
     * the profile. Null or blank values become empty value lists. Names missing from the
     * configuration are logged and dropped.
     */
    public void saveUpdatedProfileAttributes(final Map<String, String> attributes,
                                              final ProfileId profileId)
    {
        updateProfileAttributeBlock(attributes)
              .forEach((final String sectionName, final ProfileAttributeBlock block) -> {
                  _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, sectionName, block);
                  // Posted inside the per-section loop, so a profile touched in two sections gets
                  // two events.
                  _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));

              });
    }

    /**
     * Publishes the tenant's current field mapping again; without a mapping this only logs.
     */
    public void republishFieldMapping(final TenantId tenantId)
    {
        final ScimFieldMapping fieldMapping = getFieldMapping(tenantId);
        if (fieldMapping == null) {
            LOG.warn("Trying to republish non-existent fieldmapping for tenant {}", tenantId);
            return;
        }
        _producer.publish(tenantId, fieldMapping);
    }

    /**
     * Does nothing when the tenant has no mapping. Otherwise the extracted attributes are saved on
     * the resource's profile.
     */
    public void importProfileAttributes(final DbScimUserResource resource)
    {
        final ScimFieldMapping fieldMapping = getFieldMapping(resource.tenantId());

        if (fieldMapping == null) {
            return;
        }

        saveUpdatedProfileAttributes(extractAttributes(resource, fieldMapping), resource.profileId().asProfileId());
    }

    /**
     * Reads the value at each mapping key (a SCIM path) and stores it under the mapped attribute
     * name. Missing values and JSON nulls store null, so the attribute ends up with no values.
     * Other node types, such as numbers, objects or arrays, are logged and skipped. Paths that
     * throw are also logged and skipped. If two paths map to the same attribute, the entry
     * iterated later wins.
     */
    @VisibleForTesting
    static Map<String, String> extractAttributes(final DbScimUserResource resource,
                                                            final ScimFieldMapping fieldMapping)
    {
        final Map<String, String> importedAttributes = new HashMap<>();

        final GenericScimResource genericResource = resource.data().asGenericScimResource();

        fieldMapping.getMapping().entries().forEach(entry -> {
            try {
                final JsonNode value = genericResource.getValue(Path.fromString(entry.getKey()));
                if (value instanceof final StringNode stringNode) {
                    final String textValue = stringNode.stringValue();

                    // The literal marker value is turned into null, so a client can clear an
                    // attribute by sending that string.
                    importedAttributes.put(entry.getValue(),
                                           "JUST_SOCIAL_DELETE_ATTRIBUTE".equals(textValue) ? null : textValue);
                }
                else if (value == null || value instanceof NullNode) {
                    importedAttributes.put(entry.getValue(), null);
                }
                else {
                    LOG.warn(
                          "No null or string node was returned for filter {} on userResource with id {}. Scim Attribute config is probably invalid.",
                          entry.getKey(),
                          resource.profileId());
                }
            }
            catch (final ScimException e) {
                LOG.error(String.format("Error retrieving string value for path %s.", entry.getKey()), e);
            }
        });

        return importedAttributes;
    }

    /**
     * Persons without a tenant never match.
     */
    private static Predicate<DBPerson> inTenant(final TenantId tenantId)
    {
        return person -> person.getTenantId() != null && person.getTenantId().equals(tenantId);
    }

    private ScimFieldMapping toScimFieldMapping(final DbFieldMapping fieldMapping)
    {
        return new ScimFieldMapping(fieldMapping.getTenantId(),
                                    fieldMapping.getVersion(),
                                    fieldMapping.getMapping(),
                                    fieldMapping.getCreatedAt(),
                                    fieldMapping.getCreatedBy().asProfileId());
    }

    /**
     * Returns early when there is no previous version or nothing was dropped. Otherwise it
     * collects the persons with a SCIM import mapping and loads them. It keeps those in this
     * tenant and clears the dropped attributes on each.
     */
    private void removePreviouslyMappedAttributeValues(final TenantId tenantId,
                                                       final DbFieldMapping createdFieldMapping)
    {
        final DbFieldMapping previousFieldMapping = _fieldMappingMapper.findPreviousByTenantId(tenantId);

        if (previousFieldMapping == null) {
            return;
        }

        final Set<String> diff = findRemovedJustAttributes(toScimFieldMapping(createdFieldMapping),
                                                           toScimFieldMapping(previousFieldMapping));

        if (diff.isEmpty()) {
            return;
        }

        // The import mappings are fetched for all tenants; the HashSet removes duplicate person
        // ids before loading.
        final Set<PersonId> importedProfiles = new HashSet<>(_personImportMappingDAO.getAllMappingsForImportMethod(
              ImportMethod.SCIM).values());

        // Filtering by tenant happens here, after loading, because the import mapping lookup is
        // not tenant-scoped.
        final Set<ProfileId> profileIds = _personReadDataService
              .getPersonsByIds(importedProfiles)
              .values()
              .stream()
              .filter(inTenant(tenantId))
              .map(dbPerson -> dbPerson.getId().asProfileId())
              .collect(Collectors.toSet());

        final Map<String, ProfileAttributeBlock> sectionNameToBlock = getBlockMap(diff);

        removePreviouslyMappedAttributeValues(profileIds, sectionNameToBlock);
    }

    /**
     * Merges every section block into each profile, then posts one change event per profile, not
     * one per section.
     */
    private void removePreviouslyMappedAttributeValues(final Collection<ProfileId> profileIds,
                                                       final Map<String, ProfileAttributeBlock> sectionNameToBlock)
    {
        profileIds.forEach(profileId -> {
            for (final Map.Entry<String, ProfileAttributeBlock> entry : sectionNameToBlock.entrySet()) {
                _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, entry.getKey(), entry.getValue());
            }
            _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        });
    }

    /**
     * Maps every name to null, so each resulting block holds those attributes with empty value
     * lists. Unknown names are dropped with an error log, as in the import path.
     */
    private Map<String, ProfileAttributeBlock> getBlockMap(final Set<String> previouslyMappedAttributes)
    {
        final Map<String, String> nulledAttributes = new HashMap<>();
        previouslyMappedAttributes.forEach(attrName -> nulledAttributes.put(attrName, null));

        return updateProfileAttributeBlock(nulledAttributes);
    }

    /**
     * Builds one block per section, taking the section name from the configuration's
     * attribute-to-section map. Example: firstName and lastName in section personal, and jobTitle
     * in section work, give two blocks. The first block holds two attributes and the second one.
     */
    private Map<String, ProfileAttributeBlock> updateProfileAttributeBlock(final Map<String, String> attributes)
    {
        // Read once per call so every attribute in the map is resolved against the same
        // configuration.
        final ProfileAttributesConfiguration attributesConfiguration =
              _profileReadWriteDataService.getAttributesConfiguration();

        final ImmutableMap<String, String> attributesToSectionsMap = attributesConfiguration
              .getAttributesToSectionsConfigMap();

        final HashMap<String, ProfileAttributeBlock> resultingAttributeBlocksBySectionName = new HashMap<>();

        attributes.forEach((String attributeName, @Nullable String attributeValue) -> {
            final ProfileAttributeConfiguration attributeConfig = attributesConfiguration.getAttributeByName(
                  attributeName);
            // An unknown attribute is skipped, so the other attributes in the same map are still
            // imported.
            if (attributeConfig == null) {
                LOG.error(
                      "Tried importing values for a profile attribute not present in configuration. Attribute name: {}",
                      attributeName);
                return;
            }

            final String sectionName = attributesToSectionsMap.get(attributeName);
            // Null on the first attribute of a section, which makes the next step create a new
            // block.
            final ProfileAttributeBlock block = resultingAttributeBlocksBySectionName.get(sectionName);

            final ProfileAttributeBlock updatedBlock = createOrUpdateProfileAttributeBlock(attributeConfig,
                                                                                           attributeValue,
                                                                                           block);
            resultingAttributeBlocksBySectionName.put(sectionName, updatedBlock);
        });

        return resultingAttributeBlocksBySectionName;
    }

    /**
     * A null or blank value becomes an empty value list. Without an existing block a new one is
     * built with just this attribute. Otherwise the existing attributes are copied, dropping null
     * entries and any entry with the same name, and the new attribute is appended. A repeated name
     * therefore replaces the earlier value and moves to the end.
     */
    private ProfileAttributeBlock createOrUpdateProfileAttributeBlock(final ProfileAttributeConfiguration conf,
                                                                      final @Nullable String value,
                                                                      final @Nullable ProfileAttributeBlock block)
    {
        final ImmutableList<String> attributeValues = value == null || StringUtil.isBlank(value) ?
                                                      ImmutableList.of() :
                                                      ImmutableList.of(value);
        final String attributeName = conf.getName();

        if (block == null) {
            return ProfileAttributeBlock.builder(null).addAttributeValues(conf, attributeValues).build();
        }

        final ImmutableList<ProfileAttribute> attributes = FluentIterable
              .from(block.getAttributes())
              .filter(a -> a != null && !Objects.equals(a.getName(), attributeName))
              .append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
              .toList();

        return new ProfileAttributeBlock(null, attributes);
    }

}
