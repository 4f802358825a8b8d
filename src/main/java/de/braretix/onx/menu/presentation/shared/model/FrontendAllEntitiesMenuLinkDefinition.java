package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

/**
 * The link to the overview of all entities of one entity type; its children, if any, are links
 * below that overview.
 */
public class FrontendAllEntitiesMenuLinkDefinition extends FrontendMenuLinkDefinition {

    private EntityType _entityType;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendAllEntitiesMenuLinkDefinition() {
    }

    public FrontendAllEntitiesMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus,
            @Nonnull final EntityType entityType, @Nonnull final ImmutableList<FrontendMenuLinkDefinition> children,
            final boolean showIcon) {
        super(expandStatus, children, showIcon);
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    protected String getKeyName() {
        return "ALL_ENTITIES_" + _entityType.getName();
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return visitor.visitAllEntitiesLink(this);
    }
}
