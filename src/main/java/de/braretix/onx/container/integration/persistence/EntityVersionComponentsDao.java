/*
 * Links entity versions to multi-wiki versions and reads the link both ways. The forward lookup is
 * a map with one multi-wiki version per entity version. The reverse lookup is a set multimap, so
 * several entity versions can share one multi-wiki version. Links are deleted in bulk by entity
 * version ids.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionComponentsDao {
    @Nonnull
    ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(
            Set<EntityVersionId> entityVersionIds);

    void setVersionComponents(EntityVersionId entityVersionId, MultiWikiVersionId multiWikiVersionId);

    void deleteVersionComponents(Set<EntityVersionId> entityVersionIds);

    @Nonnull
    ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(Set<MultiWikiVersionId> multiWikiVersionIds);
}
