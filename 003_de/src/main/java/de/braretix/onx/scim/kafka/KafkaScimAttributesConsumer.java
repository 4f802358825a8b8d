/*
 * Takes per-person attribute messages from a Kafka topic and merges their values into that
 * person's profile. Each message must pass a chain of checks in order: a non-null payload, a known
 * person with a tenant, an existing field mapping for that tenant, a matching tenant in the
 * payload, and a payload version equal to the current mapping version. Any failed check logs and
 * drops the message. Accepted attributes are checked against the profile attribute configuration
 * and grouped into one ProfileAttributeBlock per section, and each block is then merged into the
 * profile once.
 */
package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.scim.model.ScimFieldMapping;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class KafkaScimAttributesConsumer {
  private static final Logger LOG = LoggerFactory
      .getLogger(KafkaScimAttributesConsumer.class);
  private final PersonReadDataService _personReadDataService;
  private final ProfileReadWriteDataService _profileReadWriteDataService;
  private final ScimFieldMappingService _fieldMappingService;
  /**
   * Unknown JSON properties are ignored, so extra fields in a payload do not make deserialization
   * fail.
   */
  private final ObjectMapper _objectMapper = new ObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  @Autowired
  public KafkaScimAttributesConsumer(
      final PersonReadDataService personReadDataService,
      final ProfileReadWriteDataService profileReadWriteDataService,
      final ScimFieldMappingService fieldMappingService) {
    _personReadDataService = personReadDataService;
    _profileReadWriteDataService = profileReadWriteDataService;
    _fieldMappingService = fieldMappingService;
  }

  /**
   * The message key is the person uid. The payload may be absent because required is false. A
   * JsonProcessingException from parsing is not caught here and goes to the listener container.
   */
  @KafkaListener(
      id = "just.import.scimAttributesConsumer",
      topics = "just.import.user.attributes",
      containerFactory = "scimMappedAttributesListenerContainerFactory"
  )
  public void listen(
      @Header("kafka_receivedMessageKey") final UUID key,
      @Payload(required = false) @Nullable final String json)
      throws JsonProcessingException {
    if (json == null) {
      LOG.error("Received an attribute mapping payload of 'null' for key {}. "
          + "Unhandled case.", key);
      return;
    }
    final DBPerson personByUid = _personReadDataService.getPersonByUid(key);
    if (personByUid == null) {
      LOG.error("Received attribute mappings for profile with uid {}. "
          + "Profile not found.", key);
      return;
    }
    final TenantId tenantId = personByUid.getTenantId();
    if (tenantId == null) {
      LOG.error("Received attribute mappings for profile {} without tenantId.",
          key);
      return;
    }
    final ScimFieldMapping fieldMapping =
        _fieldMappingService.getFieldMapping(tenantId);
    if (fieldMapping == null) {
      LOG.warn("Tried importing profile attributes, but no fieldmapping exists "
          + "for tenant {}", tenantId);
      return;
    }

    // Parsing happens only after the database checks have passed, so a malformed payload for an
    // unknown person is dropped without being parsed.
    final var attributes = _objectMapper.readValue(
        json,
        ScimImportedAttributes.class
    );

    if (!(fieldMapping.getTenantId().equals(attributes.getTenantId()))) {
      LOG.error("Tried importing profile attributes for user with uid {}, but "
              + "tenants did not match. Fieldmapping tenant: {}, "
              + "mapped attributes tenant: {}",
          key,
          fieldMapping.getTenantId(), attributes.getTenantId()
      );
      return;
    }

    // Only attributes mapped with exactly the current version are applied. For example, with the
    // tenant on version 3, a payload mapped with version 2 is dropped, and so is one mapped with
    // version 4.
    if (fieldMapping.getVersion() != attributes.getFieldMappingVersion()) {
      LOG.info("Ignoring imported profile attributes with outdated "
          + "fieldmapping version. Received attributes mapped with "
          + "fieldmapping version {} but current version is {}",
          attributes.getFieldMappingVersion(), fieldMapping.getVersion());
      return;
    }

    final ProfileAttributesConfiguration attributesConfiguration =
        _profileReadWriteDataService.getAttributesConfiguration();

    final ImmutableMap<String, String> attributesToSectionsMap =
        attributesConfiguration.getAttributesToSectionsConfigMap();

    final var resultingAttributeBlocksBySectionName
        = new HashMap<String, ProfileAttributeBlock>();

    // The return inside the lambda skips only the unconfigured attribute. The other attributes of
    // the same message are still applied.
    attributes.getAttributes().forEach((attributeName, attributeValue) -> {
      final ProfileAttributeConfiguration attributeConfig =
          attributesConfiguration.getAttributeByName(attributeName);

      if (attributeConfig == null) {
        LOG.error("Tried importing values for a profile attribute not present in "
                + "configuration. Attribute name: {}",
            attributeName);
        return;
      }

      // ImmutableMap.get returns null for a name without a section. HashMap accepts a null key, so
      // such attributes are grouped under null and merged with a null section name.
      final String sectionName = attributesToSectionsMap.get(attributeName);
      // The first attribute of a section finds no block and starts a new one. Later attributes of
      // the same section extend the block built so far.
      final ProfileAttributeBlock block = resultingAttributeBlocksBySectionName
          .get(sectionName);

      final var updatedBlock = updateProfileAttributeBlock(
          attributeConfig,
          attributeValue,
          block
      );

      resultingAttributeBlocksBySectionName.put(sectionName, updatedBlock);
    });

    // Merging runs after all attributes are grouped, so each section gets one merge call per
    // message.
    resultingAttributeBlocksBySectionName.forEach((sectionName, block) ->
        _profileReadWriteDataService.mergeProfileAttributeBlock(
            personByUid.getId().asProfileId(),
            sectionName,
            block));
  }

  @Nonnull
  private ProfileAttributeBlock updateProfileAttributeBlock(
      final ProfileAttributeConfiguration conf,
      @Nullable final String value,
      @Nullable final ProfileAttributeBlock block) {
    // A null or blank value becomes an empty list, so the attribute is written with no values
    // instead of a blank string.
    final var attributeValues = StringUtil.isBlank(value) ?
        ImmutableList.<String>of() : ImmutableList.of(value);
    return updateProfileAttributeBlock(conf, attributeValues, block);
  }

  @Nonnull
  private ProfileAttributeBlock updateProfileAttributeBlock(
      final ProfileAttributeConfiguration conf,
      final ImmutableList<String> attributeValues,
      @Nullable final ProfileAttributeBlock block) {
    String attributeName = conf.getName();

    // With no block yet, the attribute is the block's only entry.
    if (block == null) {
      return ProfileAttributeBlock
          .builder(null)
          .addAttributeValues(conf, attributeValues)
          .build();
    }
    // drop the previous values of this attribute and append the new ones
    final ImmutableList<ProfileAttribute> attributes =
        FluentIterable.from(block.getAttributes())
        .filter(attribute -> attribute != null
            && !Objects.equals(attribute.getName(), attributeName))
        .append(
            new ProfileAttribute(
                attributeName,
                conf.getType(),
                attributeValues))
        .toList();
    // The filter also drops null entries of the old block, and the replaced attribute moves to the
    // end of the list. The new block gets null as its first argument, like the builder call above.
    return new ProfileAttributeBlock(null, attributes);
  }
}
