/*
 * Turns a string of external entity keys into internal entity ids. The string is split by an
 * optional regex, each part is trimmed and lowercased, all parts are looked up in one DAO call,
 * and keys without an internal id are dropped.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

public class ExternalEntityIdToEntityIdMapper implements IdMapper<EntityId> {

    @Autowired
    private EntityImportDAO<String> _entityImportDAO;

    /**
     * Null means the whole key string is treated as a single external id.
     */
    private String _splitRegEx = null;

    public void setSplitRegEx(@Nullable String splitRegEx) {
        _splitRegEx = splitRegEx;
    }
    
    @Nonnull
    private ImmutableSet<EntityId> getEntityIdsFromExternalIds(@Nonnull final String... externalIdsArray) {
        // Null parts are skipped, and the rest are trimmed and lowercased, so " AB " is looked up
        // as "ab".
        ImmutableList<String> externalIds = ImmutableList.copyOf(
                Iterables.filter(Iterables.transform(Arrays.asList(externalIdsArray), new Function<String, String>() {
                    @Override public String apply( final String input ) {
                        if (input == null) {
                            return null;
                        }
                        return input.trim().toLowerCase();
                    }
                }), Predicates.notNull()));
        Map<String, EntityId> entityIds = _entityImportDAO.getInternalIds(externalIds);
        // Functions.forMap with a null default turns unknown keys into null, which the filter
        // drops; the result set keeps first-seen order and holds each id once.
        return ImmutableSet.copyOf(Iterables.filter(
                Iterables.transform(externalIds, Functions.forMap(entityIds, null)), Predicates.notNull()));
    }

    @Override
    public ImmutableSet<EntityId> getIdsByExternalKeys(final String keys) {

        // With regex "," the string "a, b" gives "a" and " b", both looked up after trimming as
        // "a" and "b"; String.split drops trailing empty parts.
        if (_splitRegEx != null) {
            return getEntityIdsFromExternalIds(keys.split(_splitRegEx));
        }
        return getEntityIdsFromExternalIds(keys);
    }
}
