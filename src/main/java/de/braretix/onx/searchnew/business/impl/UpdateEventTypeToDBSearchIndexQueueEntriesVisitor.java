/*
 * Turns an update event kind into the set of search index queue entries to rebuild, each pairing
 * an item id with the index types to refresh. The ids passed to the constructor are the updated
 * items. entities() picks out the entity ids among them, and EntityChildrenService is asked for
 * their descendant entities and child items, whose entries are joined with entries for the updated
 * items themselves. Settings decides whether path indexing is included, and WorkstreamService maps
 * profiles and attachments to workstream messages. Several results are Guava Sets.union views
 * rather than copied sets.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.events.shared.server.model.UpdateEventTypeVisitor;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link de.braretix.onx.events.shared.server.model.UpdateEventTypeVisitor} to compute dependent DB search index type based on update event type.
 */
@ParametersAreNonnullByDefault
public class UpdateEventTypeToDBSearchIndexQueueEntriesVisitor implements UpdateEventTypeVisitor<Set<DBSearchIndexQueueEntry>> {
    /**
     * Ids of the items touched by the event; every visit method reads it, stored as passed in.
     */
    private final Set<ItemId> _itemIds;
    private final EntityChildrenService _entityChildrenService;
    private final WorkstreamService _workstreamService;

    private final Settings _settings;

    public UpdateEventTypeToDBSearchIndexQueueEntriesVisitor(final Set<ItemId> itemIds,
                                                             final EntityChildrenService entityChildrenService,
                                                             final WorkstreamService workstreamService, final Settings settings) {
        _itemIds = itemIds;
        _entityChildrenService = entityChildrenService;
        _workstreamService = workstreamService;
        _settings = settings;
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVisibilities() {
        // Entries marking the updated items' visibility index are joined with entries for the
        // drive documents and workstream messages under the entity ids among them.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.VISIBILITIES),
                updateChildren(entities(), SearchIndexType.VISIBILITIES));
    }

    /**
     * Looks up child items of type DRIVE_DOCUMENT or WORKSTREAM_MESSAGE under the given entities
     * (first argument false, no restriction) and pairs each with every given index type; an empty
     * entity set is still passed to the service.
     */
    @Nonnull
    private Set<DBSearchIndexQueueEntry> updateChildren(Set<EntityId> entityId, SearchIndexType... visibilities) {
        final ImmutableSet<ItemId> children =
                _entityChildrenService.getChildrenOfEntities(false, ImmutableSet.of(ItemType.DRIVE_DOCUMENT, ItemType.WORKSTREAM_MESSAGE), entityId, null);
        return DBSearchIndexQueueEntry.fromItemIds(children, visibilities);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityUpdated() {
        // A plain entity update refreshes all index types of the updated items only, without
        // touching children.
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityParent() {
        final SearchIndexType[] searchIndexTypes;
        // PATH is added only when path indexing is enabled, so the same set of types applies both
        // to the entities and to their child items below.
        if (_settings.isIndexPathEnabled()) {
            searchIndexTypes = new SearchIndexType[]{SearchIndexType.PARENTS, SearchIndexType.PATH};
        } else {
            searchIndexTypes = new SearchIndexType[]{SearchIndexType.PARENTS};
        }
        final ImmutableSet<EntityId> parents = entities();
        // Multimap values are copied into a set so a descendant reachable from several parents
        // appears once.
        final ImmutableSet<EntityId> childEntities = ImmutableSet.copyOf(_entityChildrenService.getAllEntityChildrenByParentIds(parents).values());
        // Example: parent E1 with descendants E2 and E3 gives {E1, E2, E3}; each gets PARENTS (and
        // PATH) entries, and so do their drive documents and messages.
        final Sets.SetView<EntityId> allEntities = Sets.union(parents, childEntities);
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(allEntities, searchIndexTypes),
                updateChildren(allEntities, searchIndexTypes));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityName() {
        // Without path indexing a rename affects no index here, so nothing is queued.
        if (!_settings.isIndexPathEnabled()) {
            return ImmutableSet.of();
        }
        final ImmutableSet<EntityId> parents = entities();
        final ImmutableSet<EntityId> childEntities = ImmutableSet.copyOf(_entityChildrenService.getAllEntityChildrenByParentIds(parents).values());
        final Sets.SetView<EntityId> allEntities = Sets.union(parents, childEntities);
        // Unlike visitEntityParent, only the descendant entities get their own PATH entry, while
        // child items of both the renamed entities and their descendants are included.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(childEntities, SearchIndexType.PATH),
                updateChildren(allEntities, SearchIndexType.PATH));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityMember() {
        // Collects entries from several lookups into one immutable set.
        final ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL));
        final ImmutableSet<EntityId> parents = entities();
        // Descendant entities that inherit membership from the updated entities; values may repeat
        // across parents, and the builder below collapses duplicate ids.
        final ImmutableCollection<EntityId> memberInheritedChildren = _entityChildrenService.getMemberInheritedEntityChildrenByParentIds(parents).values();

        final ImmutableSet.Builder<EntityId> allParentsBuilder = ImmutableSet.builder();
        allParentsBuilder.addAll(parents);
        allParentsBuilder.addAll(memberInheritedChildren);

        // Descendants that inherit membership need their entity-membership index refreshed.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(memberInheritedChildren, SearchIndexType.ENTITIES_MEMBERSHIP));

        // Documents and workstream messages under the updated entities and under their
        // member-inheriting descendants get visibility entries; the lookup passes true as first
        // argument, unlike updateChildren.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_entityChildrenService.getChildrenOfEntities(true,
                ImmutableSet.of(ItemType.DOCUMENT, ItemType.WORKSTREAM_MESSAGE), allParentsBuilder.build(), null), SearchIndexType.VISIBILITIES));
        // Profiles directly under the updated entities are included only when their visibility
        // lists the PERSON_MEMBER_OF_SAME_ENTITY role, since a membership change alters who can
        // see them.
        builder
                .addAll(DBSearchIndexQueueEntry.fromItemIds(_entityChildrenService.getChildrenOfEntities(false, ImmutableSet.of(ItemType.PROFILE), parents,
                        Restrictions.eq(CommonSearchFields.VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES.getFieldName(),
                                StaticPredefinedRole.PERSON_MEMBER_OF_SAME_ENTITY.name())), SearchIndexType.VISIBILITIES));
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_entityChildrenService.getChildrenOfEntities(true,
                ImmutableSet.of(ItemType.DOCUMENT, ItemType.WORKSTREAM_MESSAGE), parents, null), SearchIndexType.VISIBILITIES));

        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityAdmin() {
        final ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();
        // Follows the same pattern as visitEntityMember, but with admin inheritance: the updated
        // items are fully reindexed, admin-inheriting descendants get ENTITIES_ADMIN, and
        // documents and messages under all of them get VISIBILITIES.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL));
        final ImmutableSet<EntityId> parents = entities();
        final ImmutableSetMultimap<EntityId, EntityId> adminInheritedEntityChildrenByParentIds =
                _entityChildrenService.getAdminInheritedEntityChildrenByParentIds(parents);
        final ImmutableCollection<EntityId> adminInheritedChildren = adminInheritedEntityChildrenByParentIds.values();
        final ImmutableSet.Builder<EntityId> allParentsBuilder = ImmutableSet.builder();
        allParentsBuilder.addAll(parents);
        allParentsBuilder.addAll(adminInheritedChildren);

        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(adminInheritedChildren, SearchIndexType.ENTITIES_ADMIN));
        final ImmutableSet<ItemId> childrenOfEntities =
                _entityChildrenService.getChildrenOfEntities(true, ImmutableSet.of(ItemType.DOCUMENT, ItemType.WORKSTREAM_MESSAGE), allParentsBuilder.build(), null);
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(childrenOfEntities, SearchIndexType.VISIBILITIES));
        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfile() {
        // Profile and workstream updates refresh all index types of the updated items alone.
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitWorkstream() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileVisibilities() {
        // A profile's visibility change also reaches the workstream messages that originate from
        // it.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.VISIBILITIES), updateProfileChildrenVisibilities());
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileContact() {
        // A contact change reindexes the profile fully, and the visibility of its messages too.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL), updateProfileChildrenVisibilities());
    }

    @Nonnull
    private ImmutableSet<DBSearchIndexQueueEntry> updateProfileChildrenVisibilities() {
        final ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();

        builder.addAll(
                DBSearchIndexQueueEntry.fromItemIds(_workstreamService.getWorkstreamMessageIdsByOrigins(_itemIds), SearchIndexType.VISIBILITIES));
        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionPublished() {
        // Publishing reindexes the items fully, while the drive documents and messages under them
        // only need their expiration index refreshed.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL), updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionArchived() {
        // Archiving refreshes only expiration data, both for the items and for their children.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.EXPIRATION), updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionStatusUpdated() {
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL), updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Nonnull
    private ImmutableSet<EntityId> entities() {
        return FluentIterable.from(_itemIds).filter(EntityId.class).toSet();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitCommentParentUpdate() {
        // Maps attachment ids to the microblog entries that hold them, so the comment index is
        // refreshed for both the items and those entries.
        final ImmutableMap<ItemId, WorkstreamMessageId> workstreamEntryIdsForAttachments = _workstreamService.getMicroblogEntryIdsByAttachments(_itemIds);
        return DBSearchIndexQueueEntry.fromItemIds(FluentIterable.from(_itemIds).append(workstreamEntryIdsForAttachments.values()), SearchIndexType.COMMENTS);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitSubscriberUpdate() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.SUBSCRIBERS);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityModifyDateUpdated() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.MODIFY_DATE);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileModifyDateUpdate() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.MODIFY_DATE);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationUpdate() {
        // Conversation and chat message events queue no DB search index work.
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationDelete() {
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitChatMessageUpdate() {
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationCreate() {
        return ImmutableSet.of();
    }
}
