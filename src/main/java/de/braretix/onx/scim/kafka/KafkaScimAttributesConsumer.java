/*
 * Consumes mapped profile attributes from Kafka and saves them for the person they belong to, but
 * only if they still fit that tenant's current field mapping. Each message is keyed by a person
 * uid and carries JSON text. listen resolves the person, then its tenant, then the tenant's
 * mapping, and only then parses the JSON. Each missing link or mismatch is logged and the message
 * is dropped.
 */
package de.braretix.onx.scim.kafka;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimFieldMappingService;

import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.json.JsonMapper;

@Component
public class KafkaScimAttributesConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(KafkaScimAttributesConsumer.class);

  private final PersonReadDataService _personReadDataService;
  private final ScimFieldMappingService _fieldMappingService;
  /**
   * Unknown-property failures are turned off, so extra fields in the payload are ignored instead
   * of making readValue throw.
   */
  private final JsonMapper _jsonMapper =
      JsonMapper.builder().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build();

  @Autowired
  public KafkaScimAttributesConsumer(
      final PersonReadDataService personReadDataService,
      final ScimFieldMappingService fieldMappingService) {
    _personReadDataService = personReadDataService;
    _fieldMappingService = fieldMappingService;
  }

  @KafkaListener(
      id = "just.import.scimAttributesConsumer",
      topics = "just.import.user.attributes",
      containerFactory = "scimMappedAttributesListenerContainerFactory")
  public void listen(
      @Header("kafka_receivedMessageKey") final UUID key,
      @Payload(required = false) final @Nullable String json)
      throws JacksonException {
    // The payload is optional, so a record without a value arrives here as null and is only
    // logged.
    if (json == null) {
      LOG.error(
          "Received an attribute mapping payload of 'null' for key {}. Unhandled case.", key);
      return;
    }
    // Lookups come before parsing, so a message for an unknown uid, a person without a tenant or a
    // tenant without a mapping is dropped even when its JSON is malformed.
    final DBPerson personByUid = _personReadDataService.getPersonByUid(key);
    if (personByUid == null) {
      LOG.error("Received attribute mappings for profile with uid {}. Profile not found.", key);
      return;
    }

    final @Nullable TenantId tenantId = personByUid.getTenantId();
    if (tenantId == null) {
      LOG.error("Received attribute mappings for profile {} without tenantId.", key);
      return;
    }

    var fieldMapping = _fieldMappingService.getFieldMapping(tenantId);
    if (fieldMapping == null) {
      LOG.warn("Tried importing profile attributes, but no fieldmapping exists for tenant {}", tenantId);
      return;
    }

    // Malformed JSON throws JacksonException out of listen. The mapping's tenant came from the
    // person, so the check below rejects attributes labelled for another tenant.
    var importedAttributes = _jsonMapper.readValue(json, ScimImportedAttributes.class);
    if (!fieldMapping.getTenantId().equals(importedAttributes.getTenantId())) {
      LOG.error("Tried importing profile attributes for user with uid {}, but tenants did not match. Fieldmapping tenant: {}, mapped attributes tenant: {}",
          key,
          fieldMapping.getTenantId(),
          importedAttributes.getTenantId());
      return;
    }
    // attributes mapped with an older field mapping version are discarded
    if (fieldMapping.getVersion() != importedAttributes.getFieldMappingVersion()) {
      // The check is for inequality, so with current version 3, payloads marked 2 or 4 are both
      // dropped and only 3 is saved.
      LOG.info("Ignoring imported profile attributes with outdated fieldmapping version. Received attributes mapped with fieldmapping version {} but current version is {}",
          importedAttributes.getFieldMappingVersion(),
          fieldMapping.getVersion());
      return;
    }
    // The attribute map is passed on as parsed, addressed by the person's id converted to a
    // profile id.
    _fieldMappingService.saveUpdatedProfileAttributes(importedAttributes.getAttributes(), personByUid.getId().asProfileId());
  }
}
