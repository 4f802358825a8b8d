package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.HasStaticMenuLink;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import javax.annotation.Nonnull;

/**
 * A menu link with a static target, e.g. the start page or the user's drafts.
 */
public class FrontendStaticMenuLinkDefinition extends FrontendMenuLinkDefinition implements HasStaticMenuLink {

    /**
     * Static links the menu has no entry for; the profile menu and the people directory show them.
     */
    public static final ImmutableSet<StaticMenuLink> NOT_IN_MENU = ImmutableSet.of(StaticMenuLink.PROFILE,
            StaticMenuLink.CONTACTS, StaticMenuLink.ALBUMS, StaticMenuLink.VIDEOS);

    private StaticMenuLink _staticMenuLink;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendStaticMenuLinkDefinition() {
    }

    public FrontendStaticMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus,
            @Nonnull final StaticMenuLink staticMenuLink,
            @Nonnull final ImmutableList<FrontendMenuLinkDefinition> children, final boolean showIcon) {
        super(expandStatus, children, showIcon);
        if (NOT_IN_MENU.contains(staticMenuLink)) {
            throw new IllegalArgumentException("The menu has no entry for the static link " + staticMenuLink);
        }
        _staticMenuLink = staticMenuLink;
    }

    @Override
    public StaticMenuLink getStaticMenuLink() {
        return _staticMenuLink;
    }

    @Override
    protected String getKeyName() {
        return "STATIC_" + _staticMenuLink.name();
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return _staticMenuLink.accept(new StaticLinkAdapter<R>(visitor), this);
    }

    /**
     * Routes the static link's own dispatch to the frontend visitor.
     */
    private static final class StaticLinkAdapter<R>
            implements MenuLinkVisitor<R, FrontendStaticMenuLinkDefinition, Object, Object, Object, Object> {

        private final Visitor<R> _visitor;

        StaticLinkAdapter(final Visitor<R> visitor) {
            _visitor = visitor;
        }

        @Nonnull
        private static IllegalStateException notInMenu(final FrontendStaticMenuLinkDefinition link) {
            // The constructor rejects these links, so only a broken deserialization gets here.
            return new IllegalStateException("The menu has no entry for the static link " + link.getStaticMenuLink());
        }

        @Override
        public R visitStartPage(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitStartPage(entity);
        }

        @Override
        public R visitProfile(final FrontendStaticMenuLinkDefinition entity) {
            throw notInMenu(entity);
        }

        @Override
        public R visitContacts(final FrontendStaticMenuLinkDefinition entity) {
            throw notInMenu(entity);
        }

        @Override
        public R visitAlbums(final FrontendStaticMenuLinkDefinition entity) {
            throw notInMenu(entity);
        }

        @Override
        public R visitVideos(final FrontendStaticMenuLinkDefinition entity) {
            throw notInMenu(entity);
        }

        @Override
        public R visitMyContent(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitMyContent(entity);
        }

        @Override
        public R visitMyDrafts(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitMyDrafts(entity);
        }

        @Override
        public R visitMyDraftsAutoHide(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitMyDraftsAutoHide(entity);
        }

        @Override
        public R visitMyDocuments(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitMyDocuments(entity);
        }

        @Override
        public R visitMyMicroblogPostings(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitMyMicroblogPostings(entity);
        }

        @Override
        public R visitRootEntityHierarchy(final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitRootEntityHierarchy(entity);
        }

        @Override
        @SuppressWarnings("deprecation")
        public R visitDeprecatedEntityTypeLink(final EntityType entityType, final FrontendStaticMenuLinkDefinition entity) {
            return _visitor.visitDeprecatedEntityTypeLink(entityType, entity);
        }

        @Override
        public R visitCustomLink(final Object entity) {
            throw new IllegalStateException("A static link never dispatches to a custom link");
        }

        @Override
        public R visitMyContentsLink(final Object entity) {
            throw new IllegalStateException("A static link never dispatches to a my-contents link");
        }

        @Override
        public R visitAllEntitiesLink(final Object entity) {
            throw new IllegalStateException("A static link never dispatches to an all-entities link");
        }

        @Override
        public R visitMySubscribedPagesLink(final Object entity) {
            throw new IllegalStateException("A static link never dispatches to a subscribed-pages link");
        }
    }
}
