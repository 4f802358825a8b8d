package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

/**
 * The link that lists the pages of one entity type the user subscribed to; its children are
 * the links to those entities.
 */
public class FrontendMyPagesMenuLinkDefinition extends FrontendMenuLinkDefinition {

    private EntityType _entityType;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendMyPagesMenuLinkDefinition() {
    }

    public FrontendMyPagesMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus,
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
        return "MY_PAGES_" + _entityType.getName();
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return visitor.visitMySubscribedPagesLink(this);
    }
}
