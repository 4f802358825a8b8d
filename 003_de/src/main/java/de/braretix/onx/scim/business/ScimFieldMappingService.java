/*
 * Stores versioned field mappings per tenant through the mapper and sends them out through the
 * producer. Creating a mapping inserts a row under the next version number, reads the newest row
 * for the tenant back, turns it into a ScimFieldMapping, publishes it and returns it. Reading
 * turns the newest row into a ScimFieldMapping, or gives null when the tenant has none.
 * Republishing sends the current mapping again, or only logs a warning when there is none.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.kafka.ScimFieldMappingProducer;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ScimFieldMappingService {
  private static final Logger LOG =
      LoggerFactory.getLogger(ScimFieldMappingService.class);
  private final ScimFieldMappingMapper _fieldMappingMapper;
  private final ScimFieldMappingProducer _producer;

  @Autowired
  public ScimFieldMappingService(
      final ScimFieldMappingMapper fieldMappingMapper,
      final ScimFieldMappingProducer producer) {
    _fieldMappingMapper = fieldMappingMapper;
    _producer = producer;
  }

  @Nonnull
  public ScimFieldMapping createFieldMapping(
      final TenantId tenantId,
      final SetMultimap<String, String> fieldMapping,
      final ProfileId createdBy) {
    // Versions start at 1: latestVersion gives 0 for a tenant without rows, so the first insert
    // gets version 1, and a tenant at version 3 gets version 4.
    final var newLatestVersion = _fieldMappingMapper
        .latestVersion(tenantId) + 1;
    _fieldMappingMapper.insertFieldMapping(
        newLatestVersion,
        tenantId,
        fieldMapping,
        createdBy.asPersonId()
    );
    // The stored row is read back because created_at is not part of the insert, so its value
    // exists only in the database row.
    final DbFieldMapping createdFieldMapping = _fieldMappingMapper
        .findCurrentByTenantId(tenantId);

    // If this throws, the row is already inserted but nothing has been published.
    if (createdFieldMapping == null) {
      throw new IllegalStateException(
          String.format("Could not retrieve created fieldmapping for tenant %s",
              tenantId));
    }
    final var mapping = new ScimFieldMapping(
        tenantId,
        createdFieldMapping.getVersion(),
        createdFieldMapping.getMapping(),
        createdFieldMapping.getCreatedAt(),
        createdFieldMapping.getCreatedBy().toItemId()
    );

    // Publishing comes after the read-back, so what is sent is the mapping as stored, not the raw
    // arguments.
    _producer.publish(tenantId, mapping);
    return mapping;
  }

  @CheckForNull
  public ScimFieldMapping getFieldMapping(final TenantId tenantId) {
    final DbFieldMapping fieldMapping = _fieldMappingMapper
        .findCurrentByTenantId(tenantId);
    // Null means the tenant has no stored mapping at all. Here the tenant id comes from the row,
    // which equals the argument because the query filters on it.
    return fieldMapping == null ? null :
        new ScimFieldMapping(
            fieldMapping.getTenantId(),
            fieldMapping.getVersion(),
            fieldMapping.getMapping(),
            fieldMapping.getCreatedAt(),
            fieldMapping.getCreatedBy().toItemId()
        );
  }

  /**
   * Sends the current version again without creating a new one. It is a no-op apart from the
   * warning when the tenant has no mapping.
   */
  public void republishFieldMapping(final TenantId tenantId) {
    final var fieldMapping = getFieldMapping(tenantId);
    if (fieldMapping == null) {
      LOG.warn(
          "Trying to republish non-existent fieldmapping for tenant {}",
          tenantId
      );
      return;
    }
    _producer.publish(tenantId, fieldMapping);
  }
}
