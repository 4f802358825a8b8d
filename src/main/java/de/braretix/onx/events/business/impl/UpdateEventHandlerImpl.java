/*
 * Runs the update event queue from both ends. Events arrive through onChange, onChanges or the
 * Guava @Subscribe methods, which translate domain server events. They are deduplicated, given a
 * type by the TO_EVENT_TYPE visitor and written as DBUpdateEvent rows that share one timestamp per
 * call. A scheduled run on the master node hands the DAO, the fetch size and processEventsOfType
 * to an EventQueueProcessor. That callback passes each event type with its id set to every
 * processor bean, in Spring order. Every node writes, but only the master reads.
 */
package de.braretix.onx.events.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.ChatMessageUpdateEvent;
import de.braretix.onx.events.CommentParentUpdateEvent;
import de.braretix.onx.events.ContactUpdateEvent;
import de.braretix.onx.events.ConversationDeleteEvent;
import de.braretix.onx.events.ConversationUpdateEvent;
import de.braretix.onx.events.EntityAdminUpdateEvent;
import de.braretix.onx.events.EntityMemberUpdateEvent;
import de.braretix.onx.events.EntityNameUpdateEvent;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.EntityVersionArchivedUpdateEvent;
import de.braretix.onx.events.EntityVersionPublishedUpdateEvent;
import de.braretix.onx.events.EntityVersionStatusUpdatedEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.MicroblogUpdateEvent;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonModifyDateChangedEvent;
import de.braretix.onx.events.PersonModifyDateUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.events.ProfileVisibilitiesUpdateEvent;
import de.braretix.onx.events.SubscriberUpdateEvent;
import de.braretix.onx.events.UpdateEvent;
import de.braretix.onx.events.UpdateEventVisitor;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.events.business.UpdateEventProcessor;
import de.braretix.onx.events.integration.persistence.UpdateEventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.message.business.events.ChatMessageAddedOrDeletedEvent;
import de.braretix.onx.message.business.events.ConversationUpdatedEvent;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.person.business.events.ConversationDeletedEvent;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingSavedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.toolbox.clock.Clock;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Stores update events in the update event queue table: those handed in, and those of the server
 * events that change an indexed item (profiles, contacts, entity members, admins and names,
 * microblogs, conversations and chat messages). The primary node drains the queue periodically and
 * hands each batch, grouped by event type, to every {@link UpdateEventProcessor}.
 */
@Service("updateEventHandler")
@ParametersAreNonnullByDefault
public class UpdateEventHandlerImpl implements UpdateEventHandler, ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateEventHandlerImpl.class);

    /**
     * Maps each update event to its queue type.
     */
    private static final UpdateEventVisitor<UpdateEventType> TO_EVENT_TYPE = new UpdateEventVisitor<>() {
        // Each visitor method returns one fixed type per event class. A new UpdateEvent subclass
        // needs its visitor method here, because onChanges takes the queue type only from accept.
        @Override
        public UpdateEventType visitEntity(final EntityUpdateEvent event) {
            return UpdateEventType.ENTITY_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityVisibilities(final EntityVisibilitiesUpdateEvent event) {
            return UpdateEventType.ENTITY_VISIBILITIES_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityParent(final EntityParentUpdateEvent event) {
            return UpdateEventType.ENTITY_PARENT_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityName(final EntityNameUpdateEvent event) {
            return UpdateEventType.ENTITY_NAME_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityMember(final EntityMemberUpdateEvent event) {
            return UpdateEventType.ENTITY_MEMBERSHIP_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityAdmin(final EntityAdminUpdateEvent event) {
            return UpdateEventType.ENTITY_ADMIN_UPDATED;
        }

        @Override
        public UpdateEventType visitPerson(final PersonUpdateEvent event) {
            return UpdateEventType.PROFILE_UPDATED;
        }

        @Override
        public UpdateEventType visitProfileVisibilities(final ProfileVisibilitiesUpdateEvent event) {
            return UpdateEventType.PROFILE_VISIBILITIES_UPDATED;
        }

        @Override
        public UpdateEventType visitContact(final ContactUpdateEvent event) {
            return UpdateEventType.PROFILE_CONTACT_UPDATED;
        }

        @Override
        public UpdateEventType visitWorkstream(final MicroblogUpdateEvent event) {
            return UpdateEventType.WORKSTREAM_UPDATED;
        }

        @Override
        public UpdateEventType visitEntityVersionPublished(final EntityVersionPublishedUpdateEvent event) {
            return UpdateEventType.ENTITY_VERSION_PUBLISHED;
        }

        // The type name drops the word version, so archived versions reach processors as
        // ENTITY_ARCHIVED.
        @Override
        public UpdateEventType visitEntityVersionArchived(final EntityVersionArchivedUpdateEvent event) {
            return UpdateEventType.ENTITY_ARCHIVED;
        }

        @Override
        public UpdateEventType visitCommentParentUpdate(final CommentParentUpdateEvent event) {
            return UpdateEventType.COMMENT_PARENT_UPDATE;
        }

        @Override
        public UpdateEventType visitSubscriberUpdate(final SubscriberUpdateEvent event) {
            return UpdateEventType.SUBSCRIBER_UPDATE;
        }

        @Override
        public UpdateEventType visitEntityVersionStatusUpdated(final EntityVersionStatusUpdatedEvent event) {
            return UpdateEventType.ENTITY_VERSION_STATUS_UPDATED;
        }

        // Modify-date-only changes of entities and profiles get their own types. They are
        // therefore queued and grouped apart from ENTITY_UPDATED and PROFILE_UPDATED for the same
        // item.
        @Override
        public UpdateEventType visitEntityModifyDate(final EntityUpdateModifyDateEvent event) {
            return UpdateEventType.ENTITY_MODIFY_DATE_UPDATED;
        }

        @Override
        public UpdateEventType visitPersonModifyDate(final PersonModifyDateUpdateEvent event) {
            return UpdateEventType.PROFILE_MODIFY_DATE_UPDATED;
        }

        @Override
        public UpdateEventType visitConversationUpdate(final ConversationUpdateEvent event) {
            return UpdateEventType.CONVERSATION_UPDATED;
        }

        // Deletion has its own class and type beside CONVERSATION_UPDATED. An update and a delete
        // of the same conversation are therefore never equal, and both are stored.
        @Override
        public UpdateEventType visitConversationDelete(final ConversationDeleteEvent event) {
            return UpdateEventType.CONVERSATION_DELETED;
        }

        @Override
        public UpdateEventType visitChatMessageUpdate(final ChatMessageUpdateEvent event) {
            return UpdateEventType.CHAT_MESSAGE_UPDATED;
        }
    };

    /**
     * Backs the queue. onChanges writes rows, getQueueSize counts them, and EventQueueProcessor is
     * given it for reading.
     */
    private final UpdateEventQueueDAO _dao;

    /**
     * Supplies the single timestamp given to every row written by one onChanges call.
     */
    private final Clock _clock;

    /**
     * Decides in processQueue whether this node reads the queue.
     */
    private final ClusterConfiguration _clusterConfiguration;

    /**
     * Looked up lazily: the processors and the statistics service depend on this handler themselves.
     */
    private final ObjectProvider<UpdateEventProcessor> _processors;

    /**
     * Resolved on each processQueue run through getObject, which throws if no such bean is
     * available.
     */
    private final ObjectProvider<QueueStatisticsService> _queueStatisticsService;

    /**
     * Batch size handed to EventQueueProcessor on every run; it comes from
     * just.updateevent.queue.fetchSize and defaults to 1000 when unset.
     */
    private final int _fetchSize;

    @Autowired
    public UpdateEventHandlerImpl(final UpdateEventQueueDAO dao, final Clock clock,
            final ClusterConfiguration clusterConfiguration, final ObjectProvider<UpdateEventProcessor> processors,
            final ObjectProvider<QueueStatisticsService> queueStatisticsService,
            @Value("${just.updateevent.queue.fetchSize:1000}") final int fetchSize) {
        _dao = dao;
        _clock = clock;
        _clusterConfiguration = clusterConfiguration;
        _processors = processors;
        _queueStatisticsService = queueStatisticsService;
        _fetchSize = fetchSize;
    }

    @Override
    public void onChange(final UpdateEvent<?> event) {
        // Goes through onChanges, so a single event gets the same dedup, timestamp and empty check
        // as a batch.
        onChanges(ImmutableSet.of(event));
    }

    @Override
    public void onChanges(final Iterable<? extends UpdateEvent<?>> events) {
        // Read once, so every row of one call shares the same creation time.
        final DateTime now = _clock.now();
        // ImmutableSet.copyOf first drops equal events (same class and item id) and keeps
        // first-seen order. For example, three MicroblogUpdateEvents for one message plus one for
        // another give two rows. It throws NullPointerException on a null element, before anything
        // is stored.
        final ImmutableList<DBUpdateEvent> dbEvents = ImmutableSet.copyOf(events).stream()
                .map(event -> DBUpdateEvent.createNew(event.accept(TO_EVENT_TYPE), event.getItemId(), now))
                .collect(ImmutableList.toImmutableList());
        // Empty input skips the DAO call.
        if (!dbEvents.isEmpty()) {
            _dao.creates(dbEvents);
        }
    }

    @Override
    public long getQueueSize() {
        // Asks the DAO on every call; nothing is cached here.
        return _dao.getQueueSize();
    }

    @Subscribe
    public void onPersonUpdated(final PersonUpdatedEvent event) {
        onChange(new PersonUpdateEvent(event.getPersonId().asProfileId()));
    }

    @Subscribe
    public void onPersonActivated(final PersonActivatedEvent event) {
        onChange(new PersonUpdateEvent(event.getPersonId().asProfileId()));
    }

    @Subscribe
    public void onPersonModifyDateChanged(final PersonModifyDateChangedEvent event) {
        // Queued as its own type, so a modify-date change is not stored as a full profile update.
        onChange(new PersonModifyDateUpdateEvent(event.getPersonId().asProfileId()));
    }

    @Subscribe
    public void onProfileVisibilitiesChanged(final ProfileVisibilitiesChangedEvent event) {
        onChange(new ProfileVisibilitiesUpdateEvent(event.getProfileId()));
    }

    @Subscribe
    public void onNewContact(final NewContactEvent event) {
        // Both sides of the new contact are queued; if both were the same profile, the set would
        // hold one event.
        onChanges(ImmutableSet.of(new ContactUpdateEvent(event.getAcceptorId().asProfileId()),
                new ContactUpdateEvent(event.getRequesterId().asProfileId())));
    }

    @Subscribe
    public void onRemoveContact(final RemoveContactEvent event) {
        // Like onNewContact, but for removal: the profiles of the person and of the former friend
        // are both queued.
        onChanges(ImmutableSet.of(new ContactUpdateEvent(event.getPersonId().asProfileId()),
                new ContactUpdateEvent(event.getFriendId().asProfileId())));
    }

    @Subscribe
    public void onEntityMembershipChanged(final EntityMembershipChangedEvent event) {
        // Membership, admin and name changes each use their own class and type. All three can be
        // queued for one entity without collapsing into one.
        onChange(new EntityMemberUpdateEvent(event.getEntityId()));
    }

    @Subscribe
    public void onEntityAdminChanged(final EntityAdminChangedEvent event) {
        onChange(new EntityAdminUpdateEvent(event.getEntityId()));
    }

    @Subscribe
    public void onEntityNameUpdated(final EntityNameUpdatedEvent event) {
        onChange(new EntityNameUpdateEvent(event.getEntityId()));
    }

    @Subscribe
    public void onMicroblogPostingSaved(final MicroblogPostingSavedEvent event) {
        // Saved, updated and published postings all queue the same MicroblogUpdateEvent class, so
        // repeats of one message within a single onChanges call collapse.
        onChange(new MicroblogUpdateEvent(event.getWorkstreamMessageId()));
    }

    @Subscribe
    public void onMicroblogPostingUpdated(final MicroblogPostingUpdatedEvent event) {
        onChange(new MicroblogUpdateEvent(event.getWorkstreamMessageId()));
    }

    @Subscribe
    public void onMicroblogPostingPublished(final MicroblogPostingPublishedEvent event) {
        onChange(new MicroblogUpdateEvent(event.getWorkstreamMessageId()));
    }

    @Subscribe
    public void onConversationUpdated(final ConversationUpdatedEvent event) {
        onChange(new ConversationUpdateEvent(event.getConversationId()));
    }

    @Subscribe
    public void onConversationDeleted(final ConversationDeletedEvent event) {
        // Takes the id from the conversation object the event carries, whereas
        // onConversationUpdated gets the id directly.
        onChange(new ConversationDeleteEvent(event.getConversation().getId()));
    }

    @Subscribe
    public void onChatMessageAddedOrDeleted(final ChatMessageAddedOrDeletedEvent event) {
        // Adding and deleting a chat message queue the same type, so processors learn only the
        // message id, not which of the two happened.
        onChange(new ChatMessageUpdateEvent(event.getMessage().getId()));
    }

    /**
     * Drains the queue on the primary node. The other nodes only fill it.
     */
    @Scheduled(fixedDelayString = "${just.updateevent.queue.interval.millis:5000}")
    public void processQueue() {
        // Non-master nodes return at once, so only one node reads the queue while all nodes write
        // to it. With fixedDelay, Spring starts the next run 5000 ms (by default) after this one
        // ends, so runs on one node never overlap.
        if (!_clusterConfiguration.isMaster()) {
            return;
        }
        // A new EventQueueProcessor is built on every run with the statistics service as it stands
        // then. It is given _fetchSize and processEventsOfType as the callback per event type.
        new EventQueueProcessor(_dao, _clock, _queueStatisticsService.getObject(), QueueName.UPDATE_EVENT)
                .processEvents(_fetchSize, this::processEventsOfType);
    }

    private void processEventsOfType(final UpdateEventType eventType, final Set<ItemId> itemIds) {
        // orderedStream returns the processor beans sorted by Spring's Ordered or @Order, so
        // earlier processors see each batch first; all of them get the same Set instance.
        _processors.orderedStream().forEach(processor -> {
            // One failing processor must not keep the others from their events.
            try {
                processor.processEventsOfType(eventType, itemIds);
            } catch (final RuntimeException e) {
                // Only RuntimeException is caught, so an Error still ends the loop. The count is
                // boxed for the %d format.
                LOG.error(String.format("Processor %s failed to process %d events of type %s", processor.getClass().getSimpleName(),
                        Integer.valueOf(itemIds.size()), eventType), e);
            }
        });
    }
}
