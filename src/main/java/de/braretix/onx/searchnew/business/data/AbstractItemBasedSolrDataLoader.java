/*
 * Base for loaders whose value depends on the indexed item's own type rather than its root.
 * getValue dispatches the item through a searchable-item visitor: entity, profile, workstream and
 * drive document items go to overridable visit hooks that fall back to visitDefault, while chat,
 * wiki, chapter, article, poll and news items go straight to visitDefault. Subclasses must
 * implement visitDefault and override only the hooks that need special handling; getValue is
 * final, so this dispatch is the only path from the item to a value.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractItemBasedSolrDataLoader<T> extends AbstractSolrDataLoader<T> {

    @Override
    protected final T getValue(final SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item, Item<?> rootParent) {
        // The anonymous visitor captures preloadedData so every hook receives it; rootParent plays
        // no part in this dispatch.
        return item.accept(new AbstractSearchableItemVisitor<T>() {
            @Override
            public T visit(EntityItem entityItem) {
                // The qualifier is needed because the visitor's own visit methods hide the outer
                // ones by name, so an unqualified call would not resolve to the two-argument hook.
                return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, entityItem);
            }

            @Override
            public T visit(ProfileItem profileItem) {
                return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, profileItem);
            }

            @Override
            public T visit(WorkstreamItem workstreamItem) {
                return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, workstreamItem);
            }

            @Override
            public T visit(DriveDocumentItem driveDocumentItem) {
                return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, driveDocumentItem);
            }

            @Override
            public T visit(ChatItem chat) {
                // Chat, wiki, chapter, article, poll and news items all share one route through
                // visitNotSearchableItem, which ends in the outer visitDefault.
                return visitNotSearchableItem(chat);
            }

            @Override
            public T visit(WikiItem wikiItem) {
                return visitNotSearchableItem(wikiItem);
            }

            @Override
            public T visit(ChapterItem chapterItem) {
                return visitNotSearchableItem(chapterItem);
            }

            @Override
            public T visit(ArticleItem articleItem) {
                return visitNotSearchableItem(articleItem);
            }

            @Override
            public T visit(PollItem pollItem) {
                return visitNotSearchableItem(pollItem);
            }

            @Override
            public T visit(NewsPostItem newsPostItem) {
                return visitNotSearchableItem(newsPostItem);
            }

            @Override
            @Nonnull
            public T visit(NewsChannelItem newsChannelItem) {
                return visitNotSearchableItem(newsChannelItem);
            }

            @Override
            protected T visitNotSearchableItem(Item<?> nonSearchableItem) {
                // Adds the captured preloadedData, since the visitor method receives only the
                // item.
                return AbstractItemBasedSolrDataLoader.this.visitDefault(preloadedData, nonSearchableItem);
            }
        });
    }

    /**
     * Override if something special needs to be done for an {@link EntityItem}.<br/>
     * The default implementation returns <code>{@link #visitDefault(SearchDataServiceImpl.SearchPreloadedData, Item)}.</code>
     */
    @Nonnull
    protected T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, EntityItem item) {
        // Falling through here means a subclass that overrides no hook still gets one value per
        // item from visitDefault.
        return visitDefault(preloadedData, item);
    }

    /**
     * Override if something special needs to be done for a {@link ProfileItem}.<br/>
     * The default implementation returns <code>{@link #visitDefault(SearchDataServiceImpl.SearchPreloadedData, Item)}.</code>
     */
    @Nonnull
    protected T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem item) {
        return visitDefault(preloadedData, item);
    }

    /**
     * Override if something special needs to be done for a {@link WorkstreamItem}.<br/>
     * The default implementation returns <code>{@link #visitDefault(SearchDataServiceImpl.SearchPreloadedData, Item)}.</code>
     */
    @Nonnull
    protected T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, WorkstreamItem item) {
        return visitDefault(preloadedData, item);
    }

    /**
     * Override if something special needs to be done for a {@link DriveDocumentItem}.<br/>
     * The default implementation returns <code>{@link #visitDefault(SearchDataServiceImpl.SearchPreloadedData, Item)}.</code>
     */
    @Nonnull
    protected T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, DriveDocumentItem driveDocumentItem) {
        return visitDefault(preloadedData, driveDocumentItem);
    }

    /** Override if everything (or almost everything) should be handled in the same way. */
    @Nonnull
    protected abstract T visitDefault(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item);
}
