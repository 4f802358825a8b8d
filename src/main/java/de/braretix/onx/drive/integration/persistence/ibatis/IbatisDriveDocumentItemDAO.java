/*
 * Stores and loads drive document items through iBATIS statements, all issued by one statement
 * builder created for "DriveDocumentItem". storeItems replaces items per publicity in one batch by
 * deleting every affected id and then inserting the updated items again. getByIds maps the
 * selected rows to items keyed by id. The two migration methods rewrite parent ids: one batches an
 * update per map entry, the other runs a single update.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The iBATIS implementation of DriveItem data access object.
 * 
 */
@ParametersAreNonnullByDefault
@Repository
public class IbatisDriveDocumentItemDAO implements DriveDocumentItemDAO {

    /**
     * Created once in the constructor and reused for every statement, including those issued
     * inside batch callbacks.
     */
    private final IbatisStatementBuilder _statementBuilder;

    /**
     * CONSTRUCTS the data access object.
     *
     * @param statementBuilderFactory
     *            the statement builder factory
     */
    @Autowired
    public IbatisDriveDocumentItemDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("DriveDocumentItem");
    }

    /**
     * An update is done as delete-then-insert, so the delete statement has to cover both updated
     * and deleted ids.
     */
    @Override
    public void storeItems(final Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate,
            final SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete) {
        // Sets.union gives a view rather than a copy; a publicity that appears only in deletions
        // or only in updates is still visited.
        Set<DriveDocumentPublicity> allPublicities = Sets.union(itemsToDelete.keySet(), itemsToUpdate.rowKeySet());
        // Returning early avoids opening a batch when both inputs are empty.
        if (allPublicities.isEmpty()) {
            return;
        }
        // The lambda's sqlMapClient argument is unused; statements go through _statementBuilder
        // while the batch is open.
        _statementBuilder.batch(sqlMapClient -> {
            for (DriveDocumentPublicity documentPublicity : allPublicities) {
                // Table.row returns an empty map for a publicity that only has deletions, so the
                // insert loop then does nothing.
                Map<DriveDocumentId, DriveDocumentItem> items = itemsToUpdate.row(documentPublicity);
                // Example: updates {A,B} and deletions {B,C} for one publicity give {A,B,C} to
                // delete, after which only A and B are inserted.
                Set<DriveDocumentId> allForPublicity = Sets.union(items.keySet(), itemsToDelete.get(documentPublicity));
                if (!allForPublicity.isEmpty()) {
                    // The delete must come before the inserts of the same ids, or the reinserted
                    // rows would be removed again.
                    _statementBuilder.delete("deleteItems").partition("ids", allForPublicity, "publicity",
                            documentPublicity);
                    for (DriveDocumentItem item : items.values()) {
                        // Each item is inserted with its publicity row key passed alongside it.
                        _statementBuilder.insert("insertItem").param("item", item, "publicity", documentPublicity);
                    }
                }
            }
        });
    }

    @Override
    public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(final DriveDocumentPublicity documentPublicity,
            final Set<DriveDocumentId> ids) {
        // Rows come back as DriveDocumentItemIbatisModel objects: getId becomes the map key and
        // toItem the value, so only ids found in the database appear in the result. A row without
        // an id fails the null check in getId.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("getDriveDocumentItemsByIds")
                .partition("ids", ids, "publicity", documentPublicity))
                .asMap((Function<DriveDocumentItemIbatisModel, DriveDocumentId>) DriveDocumentItemIbatisModel::getId,
                        (Function<DriveDocumentItemIbatisModel, DriveDocumentItem>) DriveDocumentItemIbatisModel::toItem);
    }

    @Override
    public void migrateToNewConversationId(Map<String, ConversationId> ids) {
        // Each map entry becomes one update statement in a single batch; an empty map opens a
        // batch but issues nothing.
        _statementBuilder.batch(
                sqlMapClient -> ids.forEach((originalId, migratedId) -> _statementBuilder.update("migrateToNewConversationId")
                        .param("originalId", originalId, "migratedId", migratedId)));
    }

    @Override
    public void updateParentId(ItemId originalId, ItemId newId) {
        // Both ids are passed in string form, under the same parameter names that the conversation
        // migration uses.
        _statementBuilder.update("updateParentId").param("originalId", originalId.asString(),
                "migratedId", newId.asString());

    }
}
