package de.braretix.onx.migration.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Records which new item replaced which migrated item, and rewrites related subscriptions, likes,
 * comments, attachments and activity messages in bulk.
 */
@ParametersAreNonnullByDefault
public interface MigratedItemDAO {

    /**
     * Keys are the old item ids and values are the new ones. The image migration passes album
     * image ids mapped to Drive document ids, one chunk at a time.
     */
    void insertMigrations(Map<? extends ItemId, ? extends ItemId> migrations);

    /**
     * Gets the ids of migrated items after migration.
     */
    @Nonnull
    <T extends ItemId> ImmutableMap<T, ItemId> getMigrationsByIds(Set<T> ids);

    /**
     * Migrates subscriptions and returns the number of actually migrated items.
     */
    int migrateSubscriptions();

    /**
     * Migrates liked album images and Drive documents to new Drive entries.
     *
     * @return The number of likes migrated.
     */
    int migrateLikes();

    /**
     * Migrate comments on album images and Drive documents to new comment entries on Drive documents.
     *
     * @return The number of comments migrated.
     */
    int migrateComments();

    /**
     * Migrates all microblog attachments on existing workstream entries
     *
     * @return The number of attachments migrated
     */
    int migrateMicroblogAttachments();

    /**
     * Migrates all workstreamMessages of the source type to the target type.
     *
     * @param sourceMessageType The type to migrate from.
     * @param targetMessageType The type to migrate to.
     * @return The number of message entries affected
     */
    int migrateActivityMessagesOfType(WorkstreamMessageType sourceMessageType, WorkstreamMessageType targetMessageType);

    /**
     * Deletes all workstreamMessages of the given types.
     *
     * @return The number of message entries affected.
     */
    int deleteActivityMessagesOfTypes(WorkstreamMessageType... messageTypes);

    /**
     * Deletes all workstream channels and posts.
     *
     * @return The number of channels affected.
     */
    int deleteAllChannelsAndPosts();

    void migrateDocumentNameForDriveDocumentComment();
}
