/*
 * Reads and writes original-to-migrated conversation id pairs through statements in the
 * MigratedConversationId namespace of the statement builder.
 */
package de.braretix.onx.migration.conversation.persistence;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilderFactory;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MigratedConversationIdDAO {

    private final IbatisStatementBuilder _statementBuilder;

    public MigratedConversationIdDAO(final IbatisStatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MigratedConversationId");
    }

    @VisibleForTesting
    void insert(final Map<Long, ConversationId> ids) {
        _statementBuilder.batch(sqlMapClient ->
                ids.forEach((originalId, migratedId) ->
                        _statementBuilder.insert("insertIds")
                                .param("originalId", originalId, "migratedId", migratedId)));
    }

    /**
     * Runs getAll without parameters and passes each row's original_id and migrated_id columns to
     * rowHandler.
     */
    public void forAll(final BiConsumer<String, ConversationId> rowHandler) {
        _statementBuilder.select("getAll").noParam()
                .executeWithBiConsumer("original_id", "migrated_id", rowHandler);
    }

}
