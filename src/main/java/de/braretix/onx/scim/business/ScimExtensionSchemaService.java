/*
 * Builds SCIM schema resources for a tenant's extension attributes by taking the extension names
 * from ScimConfigService. Each name is parsed with ExtensionAttribute.fromCompactString and
 * grouped by schema id. One SchemaResource is emitted per group, with every attribute described as
 * an optional, single-valued, case-insensitive, read-write string.
 */
package de.braretix.onx.scim.business;

import com.unboundid.scim2.common.types.AttributeDefinition;
import com.unboundid.scim2.common.types.SchemaResource;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScimExtensionSchemaService {

  private final ScimConfigService _scimConfigService;

  @Autowired
  public ScimExtensionSchemaService(final ScimConfigService scimConfigService) {
    super();
    this._scimConfigService = scimConfigService;
  }

  /// Dynamically generates SCIM {@link SchemaResource} objects for all
  /// configured extension attributes.
  /// Extension attributes are grouped by their extension schema ID, and each
  /// group produces one {@link SchemaResource}.
  public List<SchemaResource> getExtensionSchemas(final TenantId tenantId) {
    // groupingBy collects into a hash map, so the order of the returned schemas is not defined;
    // the order of attributes within a group follows the available-field order.
    final var attributesBySchema = this._scimConfigService
        .getAvailableScimExtensionAttributes(tenantId).stream()
        .map(ExtensionAttribute::fromCompactString)
        .collect(Collectors.groupingBy(ExtensionAttribute::schemaId, Collectors.toList()));

    return attributesBySchema.entrySet().stream()
        .map(entry -> {
          final var schemaId = entry.getKey();
          final var attributes = entry.getValue();
          // groupingBy creates no empty groups, so getFirst always finds an element; the schema
          // name comes from the first attribute in the group.
          final var derivedName = attributes.getFirst().derivedSchemaName();

          final List<AttributeDefinition> attrs = attributes.stream()
              .map(ExtensionAttribute::attributeName)
              .map(attributeName -> new AttributeDefinition.Builder()
                  .setName(attributeName)
                  .setType(AttributeDefinition.Type.STRING)
                  .setMultiValued(false)
                  .setRequired(false)
                  .setCaseExact(false)
                  .setMutability(AttributeDefinition.Mutability.READ_WRITE)
                  .setReturned(AttributeDefinition.Returned.DEFAULT)
                  .setUniqueness(AttributeDefinition.Uniqueness.NONE)
                  .build())
              .toList();

          // The description is built from the derived name, for example "Extension attributes for
          // " followed by that name.
          return new SchemaResource(schemaId, derivedName,
              "Extension attributes for " + derivedName, attrs);
        })
        .toList();
  }

}
