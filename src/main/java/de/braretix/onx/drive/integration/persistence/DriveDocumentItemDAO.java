package de.braretix.onx.drive.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A container items DAO for drive items.
 * 
 */
@ParametersAreNonnullByDefault
public interface DriveDocumentItemDAO {

    /**
     * Store the given items into the DB
     * 
     * @param itemsToUpdate
     *            the items to be stored
     * @param itemsToDelete
     *            the items to be removed
     */
    void storeItems(Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate,
            SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete);

    /**
     * Load (existing) drive document items for the given ids
     *
     * @param ids
     *            the ids to load
     * @return a map containing the drive document items that exist
     */
    @Nonnull
    ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity publicity,
            Set<DriveDocumentId> ids);

    /**
     * Rewrite(!) the conversation ids which are used as parent ids into the new
     * form.
     * 
     * @param ids
     *            the ids to exchange
     */
    void migrateToNewConversationId(Map<String, ConversationId> ids);

    /**
     * Replace the parent id of items with the original id by the new id.
     *
     * @param originalId
     *            the id the should be replaced (usually a conversation id)
     * @param newId
     *            the updated id for items
     */
    void updateParentId(ItemId originalId, ItemId newId);
}
