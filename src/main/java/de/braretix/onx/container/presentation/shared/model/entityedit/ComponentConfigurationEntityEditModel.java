package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Edit model for the component settings of an entity with members: adds the configuration of the
 * components shown on the entity page.
 */
public class ComponentConfigurationEntityEditModel extends MemberEntityEditModel {
    private static final long serialVersionUID = 1L;

    /**
     * Not final, because GWT serialization does not set final fields.
     */
    private ImmutableList<ComponentPositionConfig> _components;

    /**
     * non-argument constructor for GWT serialization
     */
    @Deprecated
    public ComponentConfigurationEntityEditModel() {}

    @ParametersAreNonnullByDefault
    public ComponentConfigurationEntityEditModel(final EntityInfo entityInfo,
            final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs,
            final ImmutableSet<Action> permissions,
            final ImmutableList<ComponentPositionConfig> components) {
        super(entityInfo, visibleTabs, permissions);
        _components = components;
    }

    public @Nonnull ImmutableList<ComponentPositionConfig> getComponents() {
        return _components;
    }

    @Override
    public String toString() {
        return superToStringHelper()
            .add("entityInfo", getEntityInfo())
            .add("permissions", getPermissions())
            .add("components", _components)
            .toString();
    }
}
