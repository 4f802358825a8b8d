/*
 * Stores versioned SCIM field mappings per tenant and publishes them through
 * ScimFieldMappingProducer. It also writes SCIM-imported values into profiles. createFieldMapping
 * inserts the next version and reloads it. It then clears, on SCIM-imported persons of the tenant,
 * the profile attributes the previous version targeted and the new one does not, and publishes
 * last. Writing imported values and clearing attributes both go through
 * updateProfileAttributeBlock. That method groups attributes by their configured section into
 * blocks, which are merged into profiles and followed by a ProfileAttributesChangedEvent. Mapping
 * values are profile attribute names.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;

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

@Service
public class ScimFieldMappingService {
    private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingService.class);

    private final ScimFieldMappingMapper _fieldMappingMapper;
    private final ScimFieldMappingProducer _producer;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final PersonReadDataService _personReadDataService;
    private final JCEventBus _eventBus;

    @Autowired
    public ScimFieldMappingService(
        final ScimFieldMappingMapper fieldMappingMapper,
        final ScimFieldMappingProducer producer,
        final ProfileReadWriteDataService profileReadWriteDataService,
        final PersonImportMappingDAO personImportMappingDAO,
        final PersonReadDataService personReadDataService,
        final JCEventBus eventBus
    ) {
        _fieldMappingMapper = fieldMappingMapper;
        _producer = producer;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personImportMappingDAO = personImportMappingDAO;
        _personReadDataService = personReadDataService;
        _eventBus = eventBus;
    }

    public ScimFieldMapping createFieldMapping(
        TenantId tenantId,
        SetMultimap<String, String> fieldMapping,
        ProfileId createdBy
    ) {
        // The next version is the latest plus one; with latest version 3 the insert uses 4.
        final int newLatestVersion = _fieldMappingMapper.latestVersion(tenantId) + 1;
        _fieldMappingMapper.insertFieldMapping(newLatestVersion, tenantId, fieldMapping, createdBy.asPersonId());

        // Reloaded so the returned and published mapping carries the stored version, creation time
        // and creator, not just the inputs.
        final DbFieldMapping createdFieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);
        if (createdFieldMapping == null) {
            throw new IllegalStateException(String.format("Could not retrieve created fieldmapping for tenant %s", tenantId));
        }

        // Clearing happens before publishing, so consumers see the new mapping only after profiles
        // no longer hold values of dropped attributes.
        removePreviouslyMappedAttributeValues(tenantId, createdFieldMapping);

        ScimFieldMapping mapping = new ScimFieldMapping(
            tenantId,
            createdFieldMapping.getVersion(),
            createdFieldMapping.getMapping(),
            createdFieldMapping.getCreatedAt(),
            createdFieldMapping.getCreatedBy().asProfileId()
        );

        // Published only after the insert and cleanup succeed; an exception above skips
        // publishing.
        _producer.publish(tenantId, mapping);

        return mapping;
    }

    public @Nullable ScimFieldMapping getFieldMapping(TenantId tenantId) {
        final DbFieldMapping fieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);
        return fieldMapping == null ? null : toScimFieldMapping(fieldMapping);
    }

    /**
     * Compares the current field mapping with the previous one.
     *
     * @param fieldMapping current ScimFieldMapping
     * @param previousFieldMapping previous ScimFieldMapping
     * @return Set containing attribute names that are present in previous ScimFieldMapping but not in the current one.
     */
    private Set<String> findRemovedJustAttributes(
        final @Nullable ScimFieldMapping fieldMapping,
        final @Nullable ScimFieldMapping previousFieldMapping
    ) {
        // A missing side means nothing can be removed.
        if (fieldMapping == null || previousFieldMapping == null) {
            return Set.of();
        }

        // Flattened across all keys, so an attribute that only moved to another SCIM field counts
        // as still mapped. Example: previous userName→{login, mail} and current userName→{login}
        // yield {mail}.
        final Collection<String> currentValues = fieldMapping.getMapping().values();
        final Collection<String> previousValues = previousFieldMapping.getMapping().values();

        return previousValues.stream()
            .filter(val -> !currentValues.contains(val))
            .collect(Collectors.toSet());
    }


    /**
     * Publishes the stored current version again without creating a new one. If there is none, it
     * logs a warning and publishes nothing.
     */
    public void republishFieldMapping(final TenantId tenantId) {
        final ScimFieldMapping fieldMapping = getFieldMapping(tenantId);
        if (fieldMapping == null) {
            LOG.warn("Trying to republish non-existent fieldmapping for tenant {}", tenantId);
            return;
        }
        _producer.publish(tenantId, fieldMapping);
    }

    /**
     * Saves updated profile attributes values imported from SCIM and posts event to notify about the profile change.
     * @param attributes Map of ProfileAttribute names to values imported from SCIM data.
     * @param profileId The id of a profile to be updated.
     */
    public void saveUpdatedProfileAttributes(Map<String, String> attributes, final ProfileId profileId) {
        // One merge and one event per section block, so values spanning two sections post two
        // events for the same profile. Attribute names unknown to the configuration are skipped
        // with an error log.
        updateProfileAttributeBlock(attributes)
            .forEach((sectionName, block) -> {
                _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, sectionName, block);
                _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
            });
    }

    private static Predicate<DBPerson> inTenant(final TenantId tenantId) {
        // Persons with no tenant are excluded.
        return person -> person.getTenantId() != null && person.getTenantId().equals(tenantId);
    }

    private ScimFieldMapping toScimFieldMapping(final DbFieldMapping fieldMapping) {
        return new ScimFieldMapping(
            fieldMapping.getTenantId(),
            fieldMapping.getVersion(),
            fieldMapping.getMapping(),
            fieldMapping.getCreatedAt(),
            fieldMapping.getCreatedBy().asProfileId()
        );
    }

    private void removePreviouslyMappedAttributeValues(
        final TenantId tenantId,
        final DbFieldMapping createdFieldMapping
    ) {
        final DbFieldMapping previousFieldMapping = _fieldMappingMapper.findPreviousByTenantId(tenantId);
        // With no earlier version there are no previously mapped attributes to clear.
        if (previousFieldMapping == null) {
            return;
        }

        final Set<String> diff = findRemovedJustAttributes(
            toScimFieldMapping(createdFieldMapping),
            toScimFieldMapping(previousFieldMapping)
        );
        if (diff.isEmpty()) {
            return;
        }

        // Gathers every person id mapped by SCIM import, deduplicated by the set; the tenant
        // filter is applied only after loading the persons.
        final Set<PersonId> importedProfiles = new HashSet<>(_personImportMappingDAO.getAllMappingsForImportMethod(ImportMethod.SCIM).values());
        final Set<ProfileId> profileIds = _personReadDataService.getPersonsByIds(importedProfiles).values().stream()
            .filter(inTenant(tenantId))
            .map(dbPerson -> dbPerson.getId().asProfileId())
            .collect(Collectors.toSet());
        // Each removed attribute gets an empty value list, grouped by section.
        final Map<String, ProfileAttributeBlock> sectionNameToBlock = getBlockMap(diff);

        removePreviouslyMappedAttributeValues(profileIds, sectionNameToBlock);
    }

    /**
     * Every section block is merged into every profile, followed by a single change event per
     * profile.
     */
    private void removePreviouslyMappedAttributeValues(
        final Collection<ProfileId> profileIds,
        final Map<String, ProfileAttributeBlock> sectionNameToBlock
    ) {
        profileIds.forEach(profileId -> {
            for(Map.Entry<String, ProfileAttributeBlock> entry : sectionNameToBlock.entrySet()) {
                _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, entry.getKey(), entry.getValue());
            }
            _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        });
    }

    /**
     * Null values become empty value lists in createOrUpdateProfileAttributeBlock, so merging the
     * blocks writes empty values for these attributes.
     */
    private Map<String, ProfileAttributeBlock> getBlockMap(final Set<String> previouslyMappedAttributes) {
        final Map<String, String> nulledAttributes = new HashMap<>();
        previouslyMappedAttributes.forEach(attrName -> nulledAttributes.put(attrName, null));
        return updateProfileAttributeBlock(nulledAttributes);
    }


    /**
     * @param attributes Map of ProfileAttribute names to values imported from SCIM data.
     * @return Map of section names to ProfileAttributeBlocks to be merged into the existing profile.
     */
    private Map<String, ProfileAttributeBlock> updateProfileAttributeBlock(final Map<String, String> attributes) {
        // The attribute configuration is read on every call, so configuration changes apply to the
        // next import.
        final ProfileAttributesConfiguration attributesConfiguration =
            _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableMap<String, String> attributesToSectionsMap = attributesConfiguration.getAttributesToSectionsConfigMap();

        final HashMap<String, ProfileAttributeBlock> resultingAttributeBlocksBySectionName = new HashMap<>();

        attributes.forEach((attributeName, attributeValue) -> {
            final ProfileAttributeConfiguration attributeConfig = attributesConfiguration.getAttributeByName(attributeName);
            // Only this attribute is skipped; the others in the same call are still processed.
            if (attributeConfig == null) {
                LOG.error("Tried importing values for a profile attribute not present in configuration. " +
                    "Attribute name: {}", attributeName);
                return;
            }

            final String sectionName = attributesToSectionsMap.get(attributeName);
            // Attributes of the same section accumulate into one block across iterations.
            final ProfileAttributeBlock block = resultingAttributeBlocksBySectionName.get(sectionName);
            final ProfileAttributeBlock updatedBlock =
                createOrUpdateProfileAttributeBlock(attributeConfig, attributeValue, block);

            resultingAttributeBlocksBySectionName.put(sectionName, updatedBlock);
        });
        return resultingAttributeBlocksBySectionName;
    }

    private ProfileAttributeBlock createOrUpdateProfileAttributeBlock(
        final ProfileAttributeConfiguration conf, final @Nullable String value, final @Nullable ProfileAttributeBlock block
    ) {
        // Null or blank values become an empty list; e.g. "  " yields no values, "x" yields ["x"].
        final ImmutableList<String> attributeValues = value != null && !StringUtil.isBlank(value)
            ? ImmutableList.of(value)
            : ImmutableList.of();
        final String attributeName = conf.getName();

        if (block == null) {
            // The first attribute seen for a section starts a new block.
            return ProfileAttributeBlock.builder(null)
                .addAttributeValues(conf, attributeValues)
                .build();
        }

        // Drops null entries and any earlier attribute of the same name before appending, so the
        // latest value for a name replaces the earlier one.
        final ImmutableList<ProfileAttribute> attributes = FluentIterable.from(block.getAttributes())
            .filter(attribute -> attribute != null && !Objects.equals(attribute.getName(), attributeName))
            .append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
            .toList();
        return new ProfileAttributeBlock(null, attributes);
    }
}
