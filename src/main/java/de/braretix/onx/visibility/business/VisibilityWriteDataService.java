package de.braretix.onx.visibility.business;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter is non-null by default; pass an empty collection to mean no entries.
 */
@ParametersAreNonnullByDefault
public interface VisibilityWriteDataService {

    /**
     * Sets the parents of entities.
     *
     * @param parentsPerChild
     *            all parents per child entity
     */
    void setEntityParents(SetMultimap<EntityId, EntityId> parentsPerChild);

    /**
     * Updates the item role visibilities.
     *
     * @param itemIdsAndOriginType
     *            the type of all items identified by their IDs
     * @param rolesPerItem
     *            all roles per item
     */
    void setItemRoleVisibilities(Map<? extends GlobalId, String> itemIdsAndOriginType,
            SetMultimap<? extends GlobalId, String> rolesPerItem);

    /**
     * Takes a plain Set of entity IDs, not a multimap; only the IDs are needed.
     */
    void deleteParentsAndChildren(Set<EntityId> ids);

}
