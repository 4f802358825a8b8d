package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link to one entity, e.g. below the list of the user's contents. Start and end are set for
 * entities with a date, such as appointments.
 */
public class FrontendEntityMenuLinkDefinition extends FrontendMenuLinkDefinition {

    private EntityId _entityId;
    private EntityType _entityType;
    private String _name;
    @Nullable
    private Date _startAt;
    @Nullable
    private Date _endAt;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendEntityMenuLinkDefinition() {
    }

    public FrontendEntityMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus, @Nonnull final EntityId entityId,
            @Nonnull final EntityType entityType, @Nonnull final String name, @Nullable final Date startAt,
            @Nullable final Date endAt, @Nonnull final ImmutableList<FrontendMenuLinkDefinition> children,
            final boolean showIcon) {
        super(expandStatus, children, showIcon);
        _entityId = entityId;
        _entityType = entityType;
        _name = name;
        _startAt = startAt;
        _endAt = endAt;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public Date getStartAt() {
        return _startAt;
    }

    @CheckForNull
    public Date getEndAt() {
        return _endAt;
    }

    @Override
    public EntityId getAssociatedEntityId() {
        return _entityId;
    }

    @Override
    protected String getKeyName() {
        return "ENTITY_" + _entityId.getId();
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return visitor.visitEntityLink(this);
    }
}
