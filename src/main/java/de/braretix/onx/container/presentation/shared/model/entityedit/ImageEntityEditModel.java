/*
 * Edit model for an image entity: it passes the entity's type, its name and the visible tabs to
 * AbstractEntityEditModel, keeps the whole EntityInfo for later reads, and dispatches to a visitor
 * through accept.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class ImageEntityEditModel extends AbstractEntityEditModel {
    private static final long serialVersionUID = 1L;
    
    /**
     * Set only by the argument constructor; an instance created by the no-argument constructor
     * during GWT deserialization gets it from the serialized state.
     */
    private @Nonnull EntityInfo _entityInfo;
    
    /** 
     * non-argument constructor for GWT serialization 
     */
    @Deprecated
    public ImageEntityEditModel() {}
    
    @ParametersAreNonnullByDefault
    public ImageEntityEditModel(final EntityInfo entityInfo,
            final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {
        super(entityInfo.getType(), entityInfo.getName(), visibleTabs);
        
        _entityInfo = entityInfo;
    }
    
    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visit(this);
    }
    
    public @Nonnull EntityInfo getEntityInfo() {
        return _entityInfo;
    }
    
    @Override
    public String toString() {
        return superToStringHelper()
            .add("entityInfo", _entityInfo)
            .toString();
    }
}
