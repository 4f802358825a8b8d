/*
 * Records which item replaced which, then runs bulk statements named for comments, likes,
 * subscriptions, microblog attachments and activity messages. All statements resolve in the
 * "MigratedItem" namespace through one shared statement builder. Most methods run a single
 * statement and return the builder's int result. The lookup reads the recorded
 * origin-to-destination pairs back for a set of origin ids.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class IbatisMigratedItemDAO implements MigratedItemDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisMigratedItemDAO(StatementBuilderFactory statementBuilderFactory) {
        // The builder is bound to the "MigratedItem" namespace, so each short statement name
        // below, such as "insert", is resolved within it.
        this._statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MigratedItem");
    }

    @Override
    public void insertMigrations(Map<? extends ItemId, ? extends ItemId> migrationMappings) {
        // Each map entry is issued as one "insert" with originId and destinationId, all inside one
        // batch. An empty map issues no insert.
        this._statementBuilder.batch(sqlMapClient -> {
            migrationMappings.forEach((origin, destination) ->
                    this._statementBuilder.insert("insert")
                            .param("originId", origin, "destinationId", destination));
        });
    }

    @Override
    public <T extends ItemId> ImmutableMap<T, ItemId> getMigrationsByIds(Set<T> itemIds) {
        // The ids are passed through the builder's partition step rather than as one parameter,
        // and each result row is read as an entry from its origin_id column to its destination_id
        // column.
        IbatisPartitionResultBuilder partition = this._statementBuilder.select("getByOriginIds")
                .partition(itemIds);
        return partition
                .asMap("origin_id", "destination_id");
    }

    @Override
    public int migrateComments() {
        // These statements take no parameters, so which rows they touch is decided entirely by the
        // SQL in the map.
        return this._statementBuilder.update("migrateItemComments")
                .noParam();
    }

    @Override
    public int migrateLikes() {
        return this._statementBuilder.update("migrateItemLikes")
                .noParam();
    }

    @Override
    public int migrateSubscriptions() {
        return this._statementBuilder.update("migrateItemSubscriptions")
                .noParam();
    }

    @Override
    public int migrateMicroblogAttachments() {
        return this._statementBuilder.update("migrateItemMicroblogAttachments")
                .noParam();
    }

    @Override
    public int migrateActivityMessagesOfType(WorkstreamMessageType sourceType, WorkstreamMessageType destinationType) {
        // Both message types are bound as srcType and destType.
        return this._statementBuilder.update("migrateItemActivityMessagesOfType")
                .param("srcType", sourceType, "destType", destinationType)
                ;
    }

    @Override
    public int deleteAllChannelsAndPosts() {
        return this._statementBuilder.delete("deleteMigratedChannelsAndPosts")
                .noParam();
    }

    @Override
    public int deleteActivityMessagesOfTypes(WorkstreamMessageType ... messageTypes) {
        // The varargs are copied into an ImmutableSet before partitioning, so duplicates are
        // dropped: (A, A, B) is sent as {A, B}. A null element makes copyOf throw
        // NullPointerException.
        return _statementBuilder.delete("deleteItemActivityMessagesOfType")
                .partition(ImmutableSet.copyOf(messageTypes));
    }

    @Override
    public void migrateDocumentNameForDriveDocumentComment() {
        // Runs the database-specific variant of the statement, and no result is passed back to the
        // caller.
        this._statementBuilder.insertDbSpecific("migrateDocumentNewMessages")
                .noParam();
    }

}
