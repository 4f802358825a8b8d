/*
 * Deletes a batch of abandoned conversations on each call, but only on the cluster master and only
 * when the configured time-to-live is not negative. The DAO returns the ids of abandoned
 * conversations older than now minus the TTL, and also the last message of each. That message
 * decides which person is recorded as the deleter and which message type is counted as the
 * conversation's last action. Each conversation is removed in its own transaction through the
 * deletion service, and then its permission item is deleted and a deleted event is collected. The
 * collected events fire together after the loop, followed by an aggregate statistics log line.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.ConversationCleanupService;
import de.braretix.onx.message.business.MessageWriteDataService;
import de.braretix.onx.message.business.events.ConversationDeletedEvent;
import de.braretix.onx.message.integration.persistence.MessageDAO;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessage;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.toolbox.clock.Clock;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service("conversationCleanupService")
@ParametersAreNonnullByDefault
public class ConversationCleanupServiceImpl implements ConversationCleanupService {
    
    private static final Logger LOG = LoggerFactory.getLogger(ConversationCleanupServiceImpl.class);
    
    /**
     * Person recorded as the deleter when a conversation has no last message; its id is -1.
     */
    private static final PersonId DELETED_USER = new PersonId(-1L);
    
    private final ClusterConfiguration _clusterPosition;
    private final Clock _clock;
    private final Settings _settings;
    private final MessageDAO _messageDao;
    private final MessageWriteDataService _messageWriteDataService;
    private final ConversationPermissionService _conversationPermissionService;
    private final DeletionService _deletionService;
    private final JCEventBus _eventBus;
    
    @ParametersAreNonnullByDefault
    private static final class StatisticsModel {
        private final ConversationId _conversationId;
        private final ChatMessageType _sourceType;
        private final long _deletedParticipants;
        private final long _deletedConversationSettings;
        private final long _deletedMessages;
        
        StatisticsModel(final ConversationId conversationId, final ChatMessageType sourceType,
            final long deletedParticipants, final long deletedConversationSettings, final long deletedMessages) {
            
            _conversationId = conversationId;
            _sourceType = sourceType;
            _deletedParticipants = deletedParticipants;
            _deletedConversationSettings = deletedConversationSettings;
            _deletedMessages = deletedMessages;
        }
        
        @Nonnull
        public ConversationId getConversationId() {
            return _conversationId;
        }
        
        @Nonnull
        public ChatMessageType getSourceType() {
            return _sourceType;
        }
        
        public long getDeletedParticipantsCount() {
            return _deletedParticipants;
        }
        
        public long getDeletedConversationSettingsCount() {
            return _deletedConversationSettings;
        }
        
        public long getDeletedMessagesCount() {
            return _deletedMessages;
        }
    }
    
    @Autowired
    public ConversationCleanupServiceImpl(final ClusterConfiguration clusterPosition, final Clock clock,
        final Settings settings, final MessageDAO dao, final DeletionService deletionService,
        final MessageWriteDataService messageWriteDataService,
        final ConversationPermissionService conversationPermissionService, final JCEventBus eventBus) {
        
        _clusterPosition = clusterPosition;
        _clock = clock;
        _settings = settings;
        _messageDao = dao;
        _deletionService = deletionService;
        _messageWriteDataService = messageWriteDataService;
        _conversationPermissionService = conversationPermissionService;
        _eventBus = eventBus;
    }
    
    @Override
    public void deleteAbandonedConversations() {
        
        // Non-master nodes return at once, so the cleanup runs on the master only.
        if (!_clusterPosition.isMaster()) {
            return;
        }
        
        final int ttl = _settings.getDeletedChatsTTLSeconds();
        // A negative TTL turns cleanup off; zero is allowed and makes any abandoned conversation
        // up to the current instant eligible.
        if (ttl < 0) {
            return;
        }
        
        LOG.info("CleanUp of abandoned conversations was triggered. Looking up matching conversations...");
        
        // For example, a TTL of 86400 seconds at 12:00 gives a cutoff of 12:00 on the previous
        // day.
        final DateTime deleteBefore = _clock.now().minusSeconds(ttl);
        
        final ImmutableSet<ConversationId> conversationIds =
            _messageDao.getAbandonedConversationsOlderThan(deleteBefore, 20);
        
        if (conversationIds.isEmpty()) {
            LOG.info("No abandoned conversations found.");
            return;
        }
        
        // A conversation may have no entry in this map; the null checks below cover that case.
        final ImmutableMap<ConversationId, DBMessage> lastWords =
            _messageDao.getLastMessageOfConversations(conversationIds);
        
        // Events are gathered here and fired only after the whole batch is processed; if any
        // deletion throws, none of the gathered events fire.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        
        LOG.info("Found {} abandoned conversations. Starting removal process...", lastWords.size());
        
        final DateTime startAll = _clock.now();
        final ImmutableList.Builder<StatisticsModel> allStats = ImmutableList.builder();
        for (final ConversationId conversationId : conversationIds) {
            final DateTime startOne = _clock.now();
            final DBMessage lastMessage = lastWords.get(conversationId);
            
            // If there is no last message, the deletion is attributed to DELETED_USER and counted
            // as REMOVED_FROM_CONVERSATION.
            final PersonId personDeleting = lastMessage != null ? lastMessage.getSentFrom() : DELETED_USER;
            final ChatMessageType sourceMessageType =
                lastMessage != null ? lastMessage.getType() : ChatMessageType.REMOVED_FROM_CONVERSATION;
            
            // The deletion service runs this callback in a transaction for the given conversation
            // and person, and the callback's return value becomes stats. Messages, settings,
            // direct participants and user groups are deleted through the DAO, and then the write
            // data service deletes the conversation itself. For example, 3 direct participants and
            // 2 user groups are reported as 5 participants.
            final StatisticsModel stats = _deletionService.deleteInTransactionWithDeleteAction(conversationId,
                personDeleting, (TransactionStatus status, DeleteAction deleteAction) -> {
                    final int messages = _messageDao.deleteMessages(conversationId);
                    final int settings = _messageDao.deleteConversationSettings(conversationId);
                    final int directParticipants = _messageDao.deleteParticipants(conversationId);
                    final int userGroups = _messageDao.deleteUserGroups(conversationId);
                    final int allParticipants = directParticipants + userGroups;
                    _messageWriteDataService.deleteConversation(conversationId);
                    return new StatisticsModel(conversationId, sourceMessageType, allParticipants, settings, messages);
                });
            
            // The permission item is deleted and the event is queued only after the transaction
            // callback has returned.
            _conversationPermissionService.deletePermissionItemForDeletedConversation(conversationId);
            eventCollector.add(new ConversationDeletedEvent(conversationId));
            allStats.add(stats);
            
            // This duration covers both the transaction and the permission call for this one
            // conversation.
            logStats(stats, new Duration(startOne, _clock.now()));
        }
        eventCollector.fireEvents(_eventBus);
        
        logStats(allStats.build(), new Duration(startAll, _clock.now()));
        
        LOG.info("CleanUp of abandoned conversations finished.");
    }
    
    private void logStats(final StatisticsModel stats, Duration duration) {
        LOG.info("Deleted conversation {} with {} participants {} settings and {} messages in {}ms.", //
            stats.getConversationId(), stats.getDeletedParticipantsCount(), //
            stats.getDeletedConversationSettingsCount(), stats.getDeletedMessagesCount(), duration.getMillis());
    }
    
    /**
     * Sums the counts over all conversations and counts conversations by source message type. It
     * then builds one SLF4J message whose placeholders are the five totals, followed by a name and
     * count pair for each type that occurred. For example, three conversations, two of them
     * REMOVED_FROM_CONVERSATION, add the line " - REMOVED_FROM_CONVERSATION: 2".
     */
    private void logStats(final Iterable<StatisticsModel> allStats, Duration duration) {
        
        long deletedConversations = 0;
        long deletedParticipants = 0;
        long deletedConversationSettings = 0;
        long deletedMessages = 0;
        
        final Map<ChatMessageType, Long> typeCounter = Maps.newHashMap();
        for (final StatisticsModel stats : allStats) {
            deletedConversations += 1;
            deletedParticipants += stats.getDeletedParticipantsCount();
            deletedConversationSettings += stats.getDeletedConversationSettingsCount();
            deletedMessages += stats.getDeletedMessagesCount();
            final long tcValue = typeCounter.getOrDefault(stats.getSourceType(), 0L);
            typeCounter.put(stats.getSourceType(), tcValue + 1L);
        }
        
        final StringBuilder msg =
            new StringBuilder("Deleted {} conversations with {} participants, {} settings and {} messages in {}ms. " //
                + "Last actions:");
        final ImmutableList.Builder<Object> argBuilder = ImmutableList.builder() //
            .add(deletedConversations) //
            .add(deletedParticipants) //
            .add(deletedConversationSettings) //
            .add(deletedMessages) //
            .add(duration.getMillis());
        
        // The loop walks the enum rather than the map, so type lines appear in declaration order
        // and types with a count of zero are left out.
        for (final ChatMessageType cmt : ChatMessageType.values()) {
            final long count = typeCounter.getOrDefault(cmt, 0L);
            if (count > 0) {
                msg.append("\n - {}: {}");
                argBuilder.add(cmt.name());
                argBuilder.add(count);
            }
        }
        // The argument array's order matches the placeholders: the totals and the duration first,
        // then the type name and count pairs.
        LOG.info(msg.toString(), argBuilder.build().toArray());
    }
}
