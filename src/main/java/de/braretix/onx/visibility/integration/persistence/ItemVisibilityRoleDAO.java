/*
 * Declares storage of the roles that may see each item, with an origin type recorded per item;
 * setItemRoleVisibilities replaces stored roles for a batch of items, while the other methods
 * read, clear or add rows.
 */
package de.braretix.onx.visibility.integration.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ItemVisibilityRoleDAO {

    /**
     * Items that are keys of itemIdsAndOriginType but not of rolesPerItem lose all their roles,
     * and the origin type for each inserted row comes from the map.
     */
    void setItemRoleVisibilities(Map<? extends ItemId, String> itemIdsAndOriginType,
            SetMultimap<? extends ItemId, String> rolesPerItem);

    @Nonnull
    @VisibleForTesting
    ImmutableSet<String> getItemRoleVisibilities(ItemId itemId);

    @VisibleForTesting
    void deleteAllItemRoleVisibilities(Set<? extends ItemId> itemIds);

    @VisibleForTesting
    void insertItemRoleVisibility(ItemId itemId, String role, String originType);

}
