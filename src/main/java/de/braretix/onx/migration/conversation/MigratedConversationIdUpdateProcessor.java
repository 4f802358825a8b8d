/*
 * Replays every stored pair of original and migrated conversation id. Each pair is first published
 * through MigratedConversationIdProducer, which waits for the broker, and then collected in a map.
 * The map is handed in chunks to the drive document item DAO so stored documents switch to the new
 * id. That one map is shared by all row callbacks and reused after each flush.
 */
package de.braretix.onx.migration.conversation;

import de.braretix.onx.drive.integration.persistence.ibatis.IbatisDriveDocumentItemDAO;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.migration.conversation.persistence.MigratedConversationIdDAO;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MigratedConversationIdUpdateProcessor implements JucoServerVersionUpdateProcessor {
    public static final int BATCH_SIZE = 1000;
    private final MigratedConversationIdDAO _migrationDao;
    private final IbatisDriveDocumentItemDAO _driveDocumentItemDao;
    private final MigratedConversationIdProducer _producer;

    @Autowired
    public MigratedConversationIdUpdateProcessor(final MigratedConversationIdDAO migratedConversationIdDao, final IbatisDriveDocumentItemDAO driveDocumentItemDao,
                    final MigratedConversationIdProducer migratedConversationIdProducer) {
        _migrationDao = migratedConversationIdDao;
        _driveDocumentItemDao = driveDocumentItemDao;
        _producer = migratedConversationIdProducer;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.MIGRATE_CONVERSATION_ID;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "12.1");
    }

    @Override
    public boolean preconditionsMet() {
        return true;
    }

    @Override
    public int getProcessorVersion() {
        return 1;
    }
    @Override
    public void process() {
        final Map<String, ConversationId> conversationIdMap = new HashMap<>();
        _migrationDao.forAll((originalId, migratedId) -> {
            // Sending comes first, so if the send throws, this row is never added to the map.
            _producer.send(originalId, migratedId);
            conversationIdMap.put(originalId, migratedId);
            // The check is strictly greater than, so a chunk is flushed once the map holds 1001
            // entries; a repeated original id overwrites its entry and does not grow the map,
            // though both rows were already sent.
            if (conversationIdMap.size() > BATCH_SIZE) {
                _driveDocumentItemDao.migrateToNewConversationId(conversationIdMap);
                conversationIdMap.clear();
            }
        });
        // Flushes the last partial chunk, which is empty when no rows arrived.
        _driveDocumentItemDao.migrateToNewConversationId(conversationIdMap);
    }
}
