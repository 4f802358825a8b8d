/*
 * Consumes pub-sub operation records from Kafka and applies each one to the XMPP server, through
 * the system-user connection or the XMPP service. The record key names the pub-sub node, and the
 * value is a JSON PubSubOperation whose type selects one of these actions: creating or deleting
 * the node, subscribing or unsubscribing persons, or publishing a chat message id. Persons are
 * turned into JIDs on the configured domain. The consumer also listens to the chat-enabled
 * setting: it starts paused when chat is off, and it pauses or resumes whenever that setting
 * changes.
 */
package de.braretix.onx.chat.business;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.business.impl.XmppSystemUserConnection;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.model.PubSubOperation;
import de.braretix.onx.chat.model.SmackInitializationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.message.shared.model.ChatMessageId;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class KafkaPubSubOperationsConsumer extends AbstractKafkaConsumer<String, String>
    implements SuperopertyChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaPubSubOperationsConsumer.class);

    private final XmppSystemUserConnection _xmppSystemUserConnection;
    private final XmppService _xmppService;
    private final ObjectMapper _objectMapper;
    /**
     * Domain part of every JID built in toJIDs.
     */
    private final String _domain;
    /**
     * Source of the chat-enabled flag that decides whether the consumer is paused.
     */
    private final Settings _settings;

    @Autowired
    public KafkaPubSubOperationsConsumer(
            final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final XmppSystemUserConnection xmppSystemUserConnection,
            final XmppService xmppService,
            final ObjectMapper objectMapper,
            @Value("${domain}") final String domain,
            final Settings settings) {
        this(
                kafkaConfigurationProvider.stringConsumer(
                        "just.connect.pubSub.operationsConsumer", 1),
                transactionHelper,
                xmppSystemUserConnection,
                xmppService,
                objectMapper,
                domain,
                settings);
    }

    @VisibleForTesting
    KafkaPubSubOperationsConsumer(
            @Nullable final Consumer<String, String> consumer,
            final TransactionHelper transactionHelper,
            final XmppSystemUserConnection xmppSystemUserConnection,
            final XmppService xmppService,
            final ObjectMapper objectMapper,
            @Value("${domain}") final String domain,
            final Settings settings) {
        super(consumer, transactionHelper, "just.connect.pubSub.operations");
        this._xmppSystemUserConnection = xmppSystemUserConnection;
        this._xmppService = xmppService;
        this._objectMapper = objectMapper;
        this._domain = domain;
        this._settings = settings;
        // Registering before the check below means any later change of the chat-enabled setting
        // reaches superopertyChange. If chat is off at construction, the consumer is paused at
        // once, so it processes no records until the setting is turned on.
        this._settings.getChatEnabledProperty().addSuperopertyChangeListener(this);
        if (!_settings.isChatEnabled()) {
            pause();
        }
    }

    @Override
    @Nonnull
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(
            final ConsumerRecords<String, String> records,
            final KafkaConsumerContext consumerContext) {
        // Each record is handled on its own. A parse failure is logged and the loop goes on to the
        // next record.
        records.forEach(
                record -> {
                    try {
                        String nodeName = record.key();
                        PubSubOperation pubSubOperation =
                                _objectMapper.readValue(record.value(), PubSubOperation.class);
                        handlePubSubOperation(nodeName, pubSubOperation);
                    } catch (IdParseException e) {
                        LOG.error("Conversation with id {} could not be parsed.", record.key());
                    } catch (IOException e) {
                        LOG.error(
                                "PubSubOperation {} with ConversationId {} could not be parsed.",
                                record.value(), record.key());
                    }
                });
    }

    private void handlePubSubOperation(String nodeName, PubSubOperation operation)
            throws ServiceException {
        // A type with no case here reaches default and is ignored without logging.
        switch (operation.getType()) {
            case CREATE_NODE:
                createNode(nodeName);
                break;
            case DELETE_NODE:
                deleteNode(nodeName);
                break;
            case SUBSCRIBE:
                // Passing true lets a missing node be created once before the subscribe is
                // retried.
                subscribe(nodeName, operation.getSubscribers(), true);
                break;
            case UNSUBSCRIBE:
                unsubscribe(nodeName, operation.getSubscribers());
                break;
            case SEND_MESSAGE:
                sendMessage(nodeName, operation.getChatMessageId());
                break;
            default:
                break;
        }
    }

    /**
     * Failures here never reach the caller. A null id is logged and dropped, and any exception
     * from publishToNode is logged and swallowed, so the record is treated as handled either way.
     */
    private void sendMessage(String nodeName, @Nullable ChatMessageId chatMessageId) {
        if (chatMessageId == null) {
            LOG.error(
                    "Error while sending chat message: Chat message id was null for conversation with id {}.",
                    nodeName);
            return;
        }
        try {
            _xmppService.publishToNode(nodeName, chatMessageId);
        } catch (Exception e) {
            LOG.error("Error while trying to send message.", e);
        }
    }

    /**
     * Each Smack, XMPP error, stringprep, interruption or initialization failure is wrapped in a
     * ServiceException that keeps the original message and cause.
     */
    private void createNode(String nodeName) throws ServiceException {
        try {
            _xmppSystemUserConnection.createNode(nodeName);
        } catch (XMPPException.XMPPErrorException
                | SmackException
                | InterruptedException
                | XmppStringprepException
                | SmackInitializationException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    private void deleteNode(String nodeName) throws ServiceException {
        try {
            _xmppSystemUserConnection.deleteNode(nodeName);
        } catch (SmackException
                | XMPPException.XMPPErrorException
                | XmppStringprepException
                | SmackInitializationException
                | InterruptedException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Subscribes all given persons in one call. If the server answers item_not_found and
     * createNodeIfNotExist is true, the node is created and the subscribe runs once more with the
     * flag false. The recursion therefore goes at most two levels deep, and a second failure is
     * thrown as a ServiceException. Example: SUBSCRIBE on a node "n1" that does not exist leads to
     * createNode("n1"), then subscribe("n1", subscribers, false).
     */
    private void subscribe(
            String nodeName,
            ImmutableList<PersonId> subscribers,
            boolean createNodeIfNotExist)
            throws ServiceException {
        try {
            _xmppSystemUserConnection.subscribe(nodeName, toJIDs(subscribers));
        } catch (XMPPException.XMPPErrorException e) {
            if (createNodeIfNotExist
                    && e.getStanzaError().getCondition().name().equals("item_not_found")) {
                createNode(nodeName);
                subscribe(nodeName, subscribers, false);
            } else {
                throw new ServiceException(e.getMessage(), e);
            }
        } catch (SmackException
                | XmppStringprepException
                | InterruptedException
                | SmackInitializationException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    private void unsubscribe(String nodeName, ImmutableList<PersonId> subscribers)
            throws ServiceException {
        try {
            _xmppSystemUserConnection.unsubscribe(nodeName, toJIDs(subscribers));
        } catch (XMPPException.XMPPErrorException e) {
            // A missing node leaves nothing to unsubscribe from, so this case is only logged as a
            // warning. Any other XMPP error is rethrown.
            if (e.getStanzaError().getCondition().name().equals("item_not_found")) {
                LOG.warn("PubSub Node {} does not exists. Skip unsubscribing {}", nodeName, subscribers);
                return;
            }
            throw new ServiceException(e.getMessage(), e);
        } catch (SmackException
                | XmppStringprepException
                | InterruptedException
                | SmackInitializationException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Nonnull
    private ImmutableSet<JID> toJIDs(ImmutableList<PersonId> personIds) {
        return personIds.stream()
                .map(id -> new JID(String.valueOf(id.getId()), _domain))
                .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public void superopertyChange(SuperopertyChangeEvent event) {
        if (_settings.isChatEnabled()) {
            resume();
        } else {
            pause();
        }
    }
}
