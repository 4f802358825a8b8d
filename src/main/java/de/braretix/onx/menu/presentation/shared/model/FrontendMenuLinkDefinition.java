package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A menu link as the client shows it: its expand status, its child links and whether it shows an
 * icon. The server builds these from the menu link definitions that are visible to the user.
 */
public abstract class FrontendMenuLinkDefinition implements IsSerializable {

    /**
     * Visits the kinds of menu links the client shows.
     */
    public interface Visitor<R> {

        @Nonnull
        R visitStartPage(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitMyContent(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitMyDrafts(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitMyDraftsAutoHide(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitMyDocuments(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitMyMicroblogPostings(@Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitRootEntityHierarchy(@Nonnull FrontendStaticMenuLinkDefinition link);

        /**
         * Called for the deprecated static links that stand for all contents of one entity type.
         */
        @Nonnull
        R visitDeprecatedEntityTypeLink(@Nonnull EntityType entityType, @Nonnull FrontendStaticMenuLinkDefinition link);

        @Nonnull
        R visitEntityLink(@Nonnull FrontendEntityMenuLinkDefinition link);

        @Nonnull
        R visitCustomLink(@Nonnull FrontendCustomMenuLinkDefinition link);

        @Nonnull
        R visitMyContentsLink(@Nonnull FrontendMyContentsMenuLinkDefinition link);

        @Nonnull
        R visitAllEntitiesLink(@Nonnull FrontendAllEntitiesMenuLinkDefinition link);

        @Nonnull
        R visitMySubscribedPagesLink(@Nonnull FrontendMyPagesMenuLinkDefinition link);
    }

    private ExpandStatus _expandStatus;
    private ImmutableList<FrontendMenuLinkDefinition> _children;
    private boolean _showIcon;

    /**
     * For GWT serialization.
     */
    @Deprecated
    protected FrontendMenuLinkDefinition() {
    }

    protected FrontendMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus,
            @Nonnull final ImmutableList<FrontendMenuLinkDefinition> children, final boolean showIcon) {
        _expandStatus = expandStatus;
        _children = children;
        _showIcon = showIcon;
    }

    @Nonnull
    public ExpandStatus getExpandStatus() {
        return _expandStatus;
    }

    @Nonnull
    public ImmutableList<FrontendMenuLinkDefinition> getChildren() {
        return _children != null ? _children : ImmutableList.<FrontendMenuLinkDefinition> of();
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    public boolean isShowIcon() {
        return _showIcon;
    }

    /**
     * The key of this link below the given parent link; null for a top-level link.
     */
    @Nonnull
    public FrontendMenuLinkKey getKey(@Nullable final FrontendMenuLinkKey parentKey) {
        return new FrontendMenuLinkKey(parentKey, getKeyName(), getAssociatedEntityId());
    }

    /**
     * The entity this link stands for; null for links that stand for no single entity.
     */
    @CheckForNull
    public EntityId getAssociatedEntityId() {
        return null;
    }

    /**
     * Names this link among its siblings, e.g. the static link or the entity type it lists.
     */
    @Nonnull
    protected abstract String getKeyName();

    @Nonnull
    public abstract <R> R accept(@Nonnull Visitor<R> visitor);
}
