/*
 * Edit model carrying an entity's info, its member workflow and a set of permitted actions. Like
 * the image model, it hands type, name and visible tabs to AbstractEntityEditModel, and callers
 * read the rest back through the getters, visitor dispatch and toString.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class MemberEntityEditModel extends AbstractEntityEditModel {
    private static final long serialVersionUID = 1L;
    
    private EntityInfo _entityInfo;
    /**
     * Holds the Action set passed to the constructor; getPermissions returns this same instance.
     */
    private ImmutableSet<Action> _permissions;
    
    /** 
     * non-argument constructor for GWT serialization 
     */
    @Deprecated
    public MemberEntityEditModel() {}
    
    @ParametersAreNonnullByDefault
    public MemberEntityEditModel(final EntityInfo entityInfo,
            final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs,
            final ImmutableSet<Action> permissions) {
        super(entityInfo.getType(), entityInfo.getName(), visibleTabs);
        
        _entityInfo = entityInfo;
        _permissions = permissions;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visit(this);
    }
    
    public @Nonnull EntityInfo getEntityInfo() {
        return _entityInfo;
    }
    
    /**
     * Read from the stored EntityInfo on each call rather than kept in a field of its own, so it
     * always matches _entityInfo.
     */
    public @Nonnull EntityMemberWorkflow getMemberWorkflow() {
        return _entityInfo.getMemberWorkflow();
    }
    
    public @Nonnull ImmutableSet<Action> getPermissions() {
        return _permissions;
    }
    
    @Override
    public String toString() {
        return superToStringHelper()
            .add("entityInfo", _entityInfo)
            .add("permissions", _permissions)
            .toString();
    }
}
