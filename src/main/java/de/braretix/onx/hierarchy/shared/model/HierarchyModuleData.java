/*
 * Module data that pairs an entity tree with the set of actions that permit adding items to the
 * hierarchy. Both values come from the constructor and are only read afterwards. hasData tells
 * whether the tree has anything to show. toString leaves out the create permissions.
 */
package de.braretix.onx.hierarchy.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Describes a {@link #getEntityTreeData() tree of entities}.
 */
@ParametersAreNonnullByDefault
public class HierarchyModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    private EntityTreeData _entityTreeData;
    private ImmutableSet<Action> _createPermissions; //Who can add a hierarchyitem

    @SuppressWarnings("unused")
	@Deprecated
    public HierarchyModuleData() {
    }

    public HierarchyModuleData(EntityTreeData entityTreeData, ImmutableSet<Action> createPermissions) {
		super();
		_entityTreeData = entityTreeData;
		_createPermissions = createPermissions;
	}
    
	@Nonnull
	public EntityTreeData getEntityTreeData() {
		return _entityTreeData;
	}
	
	@Nonnull
	public ImmutableSet<Action> getCreatePermissions() {
		return _createPermissions;
	}

	@Override
    public String toString() {
        // Delegates to EntityTreeData's toString, so the output shows collection sizes rather than
        // the tree's contents.
        return MoreObjects.toStringHelper(this)
            .add("entityTreeData", _entityTreeData)
            .toString();
    }

    @Override
    public boolean hasData() {
        // True if there is at least one root node or at least one fixed item; a tree holding only
        // entity types counts as having no data.
        return !_entityTreeData.getChildTree().isEmpty() || !_entityTreeData.getFixedItems().isEmpty();
    }
    
}
