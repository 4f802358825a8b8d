package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * What the client needs to show the edit page of an entity: its type, its name and the edit tabs
 * the user may see. The subclasses add what their kind of entity needs and are told apart by a
 * {@link Visitor}.
 */
public abstract class AbstractEntityEditModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One method per kind of edit model.
     */
    @ParametersAreNonnullByDefault
    public interface Visitor<T> {

        T visit(ImageEntityEditModel model);

        T visit(MemberEntityEditModel model);
    }

    /**
     * Not final, because GWT serialization does not set final fields.
     */
    private EntityType _entityType;
    private String _name;
    private ImmutableSet<EditEntityHistoryTokenTabName> _visibleTabs;

    /**
     * For GWT serialization.
     */
    @Deprecated
    protected AbstractEntityEditModel() {
    }

    @ParametersAreNonnullByDefault
    protected AbstractEntityEditModel(final EntityType entityType, final String name,
            final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {
        _entityType = entityType;
        _name = name;
        _visibleTabs = visibleTabs;
    }

    public abstract <T> T accept(Visitor<T> visitor);

    public @Nonnull EntityType getEntityType() {
        return _entityType;
    }

    public @Nonnull String getName() {
        return _name;
    }

    public @Nonnull ImmutableSet<EditEntityHistoryTokenTabName> getVisibleTabs() {
        return _visibleTabs;
    }

    /**
     * The helper with the fields of this class, for the toString of the subclasses.
     */
    protected @Nonnull MoreObjects.ToStringHelper superToStringHelper() {
        return MoreObjects.toStringHelper(this)
            .add("entityType", _entityType)
            .add("name", _name)
            .add("visibleTabs", _visibleTabs);
    }

    @Override
    public String toString() {
        return superToStringHelper().toString();
    }
}
