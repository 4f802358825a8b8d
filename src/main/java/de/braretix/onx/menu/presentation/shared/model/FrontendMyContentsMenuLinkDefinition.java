package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

/**
 * The link that lists the contents of one entity type the user takes part in; its children are
 * the links to those entities.
 */
public class FrontendMyContentsMenuLinkDefinition extends FrontendMenuLinkDefinition {

    private EntityType _entityType;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendMyContentsMenuLinkDefinition() {
    }

    public FrontendMyContentsMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus,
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
        return "MY_CONTENTS_" + _entityType.getName();
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return visitor.visitMyContentsLink(this);
    }
}
