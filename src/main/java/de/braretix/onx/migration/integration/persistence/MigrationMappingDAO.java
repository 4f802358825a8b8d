/*
 * Declares storage of string triples of name, key and value, where the name groups the mappings
 * and one key can hold several values. Lookups go by name, by key or keys, in reverse by value, or
 * in batch across several names.
 */
package de.braretix.onx.migration.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.migration.shared.server.model.MigrationMappingNameAndKey;

import javax.annotation.Nonnull;

public interface MigrationMappingDAO {

    void insertMapping(@Nonnull String name, @Nonnull String key, @Nonnull String value);

    @Nonnull
    ImmutableSetMultimap<String, String> getByName(@Nonnull String name);

    @Nonnull
    ImmutableSetMultimap<String, String> getByNameAndKeys(@Nonnull String name, @Nonnull Iterable<String> keys);

    @Nonnull
    ImmutableSet<String> getByNameAndKey(@Nonnull String name, @Nonnull String key);

    @Nonnull
    ImmutableSet<String> getByNameAndValue(@Nonnull String name, @Nonnull String value);

    /**
     * Batch form across names, with results keyed by the name and key pair.
     */
    @Nonnull
    ImmutableSetMultimap<MigrationMappingNameAndKey, String> getByNamesAndKeys(@Nonnull Iterable<MigrationMappingNameAndKey> nameAndKeys);

    void deleteByName(@Nonnull String name);

    void deleteByNameAndKeys(@Nonnull String name, @Nonnull Iterable<String> keys);
}
