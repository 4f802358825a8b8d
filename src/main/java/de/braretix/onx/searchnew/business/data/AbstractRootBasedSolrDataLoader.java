/*
 * Base for loaders whose value depends on the root the item hangs under rather than on the item
 * itself. getValue visits rootParent with a root-item visitor and passes the original item along:
 * entity, profile and startpage roots go to dedicated abstract hooks, a rootParent that is not a
 * root type goes to visitNonRootItem, and feed, pseudo entity, chat, conversation, task, task
 * list, drive share, tenant, wiki, poll and news roots go to visitUnsupportedRootItem. Subclasses
 * must implement all five hooks, and getValue is final.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.server.model.AbstractRootItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractRootBasedSolrDataLoader<T> extends AbstractSolrDataLoader<T> {

    @Override
    protected final T getValue(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item, Item<?> rootParent) {
        // The visitor runs on rootParent, not on item; item is captured as final so each hook
        // receives both the root and the item being indexed.
        return rootParent.accept(new AbstractRootItemVisitor<T>() {
            @Override
            public T visit(EntityItem entityItem) {
                // The outer qualifier is required because the visitor's own visit methods hide the
                // three-argument hooks by name.
                return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, entityItem, item);
            }

            @Override
            public T visit(ProfileItem profileItem) {
                return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, profileItem, item);
            }

            @Override
            public T visit(StartpageItem startPageItem) {
                return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, startPageItem, item);
            }

            @Override
            public T visit(FeedItem item) {
                // The parameter named item shadows the captured item here, so it is the feed root
                // that is passed on; the helper below then supplies the captured item.
                return visitUnsupportedRootItem(item);
            }

            @Override
            protected T visitNonRootItem(Item<?> nonRootItem) {
                // Reached when rootParent is not itself a root type; the subclass decides what
                // such an item contributes.
                return AbstractRootBasedSolrDataLoader.this.visitNonRootItem(preloadedData, nonRootItem, item);
            }

            // Helper without Override that adds the captured preloadedData and item before calling
            // the outer abstract hook, so every unsupported root shares one path.
            @Nonnull
            protected T visitUnsupportedRootItem(@Nonnull Item<?> unsupportedRootItem) {
                return AbstractRootBasedSolrDataLoader.this.visitUnsupportedRootItem(preloadedData, unsupportedRootItem, item);
            }

            @Override
            public T visit(PseudoEntityItem entityItem) {
                return visitUnsupportedRootItem(entityItem);
            }

            @Override
            public T visit(ChatItem chatItem) {
                return visitUnsupportedRootItem(chatItem);
            }

            @Override
            public T visit(Conversation conversation) {
                return visitUnsupportedRootItem(conversation);
            }

            @Override
            public T visit(TaskItem taskItem) {
                return visitUnsupportedRootItem(taskItem);
            }

            @Override
            public T visit(TaskListItem taskListItem) {
                return visitUnsupportedRootItem(taskListItem);
            }

            @Override
            public T visit(DriveShareItem driveShareItem) {
                return visitUnsupportedRootItem(driveShareItem);
            }

            @Override
            public T visit(TenantItem tenantItem) {
                return visitUnsupportedRootItem(tenantItem);
            }

            @Override
            public T visit(WikiItem wikiItem) {
                return visitUnsupportedRootItem(wikiItem);
            }

            @Override
            public T visit(PollItem pollItem) {
                return visitUnsupportedRootItem(pollItem);
            }

            @Override
            public T visit(NewsPostItem item) {
                // As with feed roots, item here is the news post root, not the captured item.
                return visitUnsupportedRootItem(item);
            }

            @Override
            public T visit(NewsChannelItem newsPostItem) {
                return visitUnsupportedRootItem(newsPostItem);
            }
        });
    }

    /**
     * Is called if the root is a {@link StartpageItem}.
     */
    @Nonnull
    protected abstract T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, StartpageItem startPageItem, Item<?> item);

    /**
     * Is called if the root is a {@link ProfileItem}.
     */
    @Nonnull
    protected abstract T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem profileItem, Item<?> item);

    /**
     * Is called if the root is an {@link EntityItem}.
     */
    @Nonnull
    protected abstract T visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, EntityItem entityItem, Item<?> item);

    /**
     * Is called if the given root is a non root Item.
     */
    @Nonnull
    protected abstract T visitNonRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> nonRootItem, Item<?> item);

    /** Is called for all root items that are not supported. */
    @Nonnull
    protected abstract T visitUnsupportedRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> nonSearchableItems, Item<?> item);
}
