package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

/**
 * IdMapper Impl. for the role names.
 */
public class SimpleRoleMapper implements IdMapper<String> {

    @Override
    public ImmutableSet<String> getIdsByExternalKeys(String keys) {
        // The key becomes the only role name, unchanged; ImmutableSet rejects null.
        return ImmutableSet.of(keys);
    }
}
