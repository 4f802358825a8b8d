/*
 * Holds a tenant's stored mapping record and turns its entries into a FieldMapping for the import.
 * toFieldMapping folds all entries into an immutable set multimap from source attribute to profile
 * attributes, plus a map of per-attribute Properties. The private StoredFieldMapping record then
 * answers every lookup from those two immutable structures.
 */
package de.braretix.onx.migration.fieldmapping.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.model.ImportMethod;

import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Stored field mapping of a tenant, identified by its import key.<br>
 * Maps source attributes (e.g. LDAP attributes or CSV column headers) to Just profile attributes.
 */
public record PersonImportFieldMapping(
    PersonImportFieldMappingId id,
    TenantId tenantId,
    String importKey,
    ImportMethod importMethod,
    @Nullable String description,
    List<PersonImportFieldMappingEntry> entries,
    Instant createdAt,
    Instant updatedAt,
    @Nullable PersonId createdBy,
    @Nullable PersonId updatedBy) {

  public PersonImportFieldMapping {
    // List.copyOf rejects a null list or null elements and yields an unmodifiable list.
    entries = List.copyOf(entries);
  }

  /** Converts the stored entries into a {@link FieldMapping}. */
  public FieldMapping toFieldMapping() {
    final var mapping = ImmutableSetMultimap.<String, String>builder();
    final var parameters = ImmutableMap.<String, Properties>builder();
    for (final var entry : entries) {
      // Entries sharing a source attribute merge here, and the set multimap drops duplicate pairs.
      mapping.putAll(entry.sourceAttribute(), entry.profileAttributes());
      // Entries without parameters add nothing, so getAttributeParameters returns null for them
      // rather than an empty Properties.
      if (!entry.parameters().isEmpty()) {
        final var properties = new Properties();
        properties.putAll(entry.parameters());
        parameters.put(entry.sourceAttribute(), properties);
      }
    }
    // buildKeepingLast avoids the duplicate-key exception of build: if two entries for one source
    // attribute both carry parameters, the later entry's Properties win.
    return new StoredFieldMapping(mapping.build(), parameters.buildKeepingLast());
  }

  private record StoredFieldMapping(
      ImmutableSetMultimap<String, String> mapping,
      ImmutableMap<String, Properties> parameters) implements FieldMapping {

    @Override
    public Set<String> getSourceAttributeNames() {
      return mapping.keySet();
    }

    @Override
    public Iterable<String> getJuCoField(final String sourceAttributeName) {
      return mapping.get(sourceAttributeName);
    }

    @Override
    public ImmutableSet<String> getJuCoFieldNames() {
      return ImmutableSet.copyOf(mapping.values());
    }

    @Override
    public @Nullable Properties getAttributeParameters(final String sourceAttributeName) {
      return parameters.get(sourceAttributeName);
    }

    @Override
    public @Nullable String getSourceAttributeNameByJucoField(final String jucoFieldName) {
      // Inverts the multimap and takes the first source attribute found; an unmapped field gives
      // an empty set and therefore null.
      return mapping.inverse().get(jucoFieldName).stream().findFirst().orElse(null);
    }
  }
}
