/*
 * Extends EntityBaseData with the parent entity's info, the set of actions allowed on the entity,
 * and the edit tabs that should be shown. The constructor passes the entity, the role and option
 * sets and the tenant name up to the superclass, then stores the three extra values. The instance
 * is only read after that point.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DefaultEntityBaseData extends EntityBaseData {
    private static final long serialVersionUID = 2700491711360553380L;

    private EntityInfo        _parentEntityInfo;

    /**
     * Starts as an empty set, so getPermissions returns an empty set rather than null after the
     * no-arg constructor; the main constructor replaces it.
     */
    private ImmutableSet<Action> _permissions = ImmutableSet.of();

    /**
     * Has no default, so it stays null unless the main constructor ran.
     */
    private ImmutableSet<EditEntityHistoryTokenTabName> _visibleTabs;

    @Deprecated
    public DefaultEntityBaseData() {
    }

    public DefaultEntityBaseData(DBEntity entity,
                                 ImmutableSet<String> visibility,
                                 ImmutableSet<String> joinOption,
                                 ImmutableSet<String> joinRequestOption,
                                 ImmutableSet<String> modifyTitleRoles,
                                 ImmutableSet<String> entityEditRoles,
                                 ImmutableSet<Action> permissions,
                                 EntityInfo parentEntityInfo,
                                 ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs,
                                 @Nullable String tenantName) {
        // Always passes an empty list for the superclass's list argument, so that part of the base
        // data is empty for this type.
        super(entity, visibility, joinOption, joinRequestOption, modifyTitleRoles, entityEditRoles, ImmutableList.of(), tenantName);
        _parentEntityInfo = parentEntityInfo;
        _permissions = permissions;
        this._visibleTabs = visibleTabs;
    }

    @CheckForNull
    public EntityInfo getParentEntityInfo() {
        return _parentEntityInfo;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions() {
        return _permissions;
    }

    @Nonnull
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEditTabs() {
        return _visibleTabs;
    }

    /**
     * Prints only this subclass's fields; the superclass's values do not appear because
     * super.toString is not called.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("parentEntityInfo", _parentEntityInfo)
                .add("permissions", _permissions)
                .add("visibleEditTabs", _visibleTabs)
                .toString();
    }
}
