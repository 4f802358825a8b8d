/*
 * Declares the persistence contract for secrets: read every stored key and value pair as an
 * immutable map, and insert one pair.
 */
package de.braretix.onx.secret.business.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.secret.business.SecretKeyName;

import javax.annotation.Nonnull;

public interface SecretDAO {

    @Nonnull
    ImmutableMap<SecretKeyName, String> loadAll();

    void insert(@Nonnull SecretKeyName key, @Nonnull String value);
}
