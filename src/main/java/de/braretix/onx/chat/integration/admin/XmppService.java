/*
 * Connects the application to an ejabberd chat server. Roster entries and direct messages go out
 * as synchronous JSON commands to ejabberd's HTTP API, and each command's integer reply is checked
 * for zero. Presence updates from the event bus are kept in memory per person and read back,
 * filtered by authorization, to report who is online. Pub-sub node work (create, delete,
 * subscribe, unsubscribe, publish) is not done directly; it is queued as JSON operations on a
 * Kafka topic keyed by node name, and is silently skipped when no producer is configured.
 */
package de.braretix.onx.chat.integration.admin;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.collect.Streams.stream;
import static de.braretix.onx.chat.util.JCXmppUtil.getJid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.chat.business.impl.XmppSystemUserConnection;
import de.braretix.onx.chat.integration.admin.impl.PublishItemIq;
import de.braretix.onx.chat.model.ChatLogin;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ConversationControlMessage;
import de.braretix.onx.chat.model.JCXmppMessage;
import de.braretix.onx.chat.model.JCXmppResourcePrefix;
import de.braretix.onx.chat.model.JCXmppRosterItem;
import de.braretix.onx.chat.model.JCXmppStanza;
import de.braretix.onx.chat.model.JCXmppUserPresence;
import de.braretix.onx.chat.model.JCXmppUserPresenceUpdateEvent;
import de.braretix.onx.chat.model.PubSubOperation;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationParticipant;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.event.UserGroupMemberAddedEvent;
import de.braretix.onx.usergroup.event.UserGroupMemberRemovedEvent;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.kafka.client.KafkaCleaningProducer;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service("xmppService")
@ParametersAreNonnullByDefault
public class XmppService implements ServerEventHandler {

  private static final Logger LOG = LoggerFactory.getLogger(XmppService.class);

  /**
   * Page size used by clearAndSyncConversationNodes when reading group conversations from the
   * database.
   */
  private static final int GROUP_CONVERSATION_FETCH_SIZE = 1000;
  /**
   * Upper bound of person ids per subscribe or unsubscribe record; larger lists are split into
   * several records.
   */
  private static final int SUBSCRIBER_PARTITION_SIZE = 200;

  /**
   * Roster group under which addContacts files every contact.
   */
  private static final String ROSTER_GROUP_NAME = "JustConnect";
  private static final String SUBSCRIPTION_NONE = "none";
  private static final String SUBSCRIPTION_BOTH = "both";

  /**
   * Base URL that each command name is appended to, for example "<prefix>send_message".
   */
  private final String _ejabberdApiUrlPrefix;
  private final String _domain;

  // Buffered, so that each command goes with its length: ejabberd's HTTP listener takes no chunked bodies.
  private final RestTemplate _restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
  private final ObjectMapper _jsonMapper;
  private final Settings _settings;
  private final XmppSystemUserConnection _xmppSystemUserConnection;
  private final MessageReadDataService _messageReadDataService;
  /**
   * Null when no Kafka string producer bean exists; every pub-sub enqueue method then does
   * nothing.
   */
  private final @CheckForNull KafkaCleaningProducer<String, String> _producer;

  /**
   * In-memory presence per person, filled only by onPresenceUpdateEvent; a person with no entry is
   * reported as OFFLINE.
   */
  private final ConcurrentHashMap<PersonId, JCXmppUserPresence> _userPresenceStatus = new ConcurrentHashMap<>();

  @Autowired
  public XmppService(
      @Value("${xmpp.host}") final String xmppHost,
      @Value("${domain}") final String domain,
      final ObjectMapper jsonMapper,
      final Settings settings,
      final XmppSystemUserConnection xmppSystemUserConnection,
      final MessageReadDataService messageReadDataService,
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer) {
    // The port is fixed here; only the host comes from configuration.
    _ejabberdApiUrlPrefix = "http://" + xmppHost + ":5285/api/";
    _domain = domain;
    _jsonMapper = jsonMapper;
    _settings = settings;
    _xmppSystemUserConnection = xmppSystemUserConnection;
    _messageReadDataService = messageReadDataService;
    _producer = producer;
  }

  /**
   * Issues three separate add_rosteritem commands in this order: user2 into user1's roster with
   * "none", user1 into user2's roster with "both", then user2 into user1's roster again with
   * "both". Each is its own HTTP call, so an exception on a later call leaves the earlier entries
   * in place.
   */
  public void addContacts(final JID user1, final JID user2) {
    addOneContact(user1, user2, SUBSCRIPTION_NONE);
    addOneContact(user2, user1, SUBSCRIPTION_BOTH);
    addOneContact(user1, user2, SUBSCRIPTION_BOTH);
  }

  private void addOneContact(final JID user1, final JID user2, final String subscription) {
    // The roster owner is user1; user2 is the contact, and user2's node also serves as the
    // displayed name.
    final JCXmppRosterItem rosterItem = new JCXmppRosterItem(user1.getNode(), user1.getDomain(), user2.getNode(), user2.getDomain(), user2.getNode(), ROSTER_GROUP_NAME,
        subscription);
    sendCommand("add_rosteritem", rosterItem);
  }

  public void sendMessage(final PersonId recipient, final ConversationControlMessage controlMessage) {
    sendMessage(ImmutableSet.of(recipient), controlMessage);
  }

  public void sendMessage(final ImmutableSet<PersonId> recipients, final ConversationControlMessage controlMessage) {
    // Presence is read here without any authorization check; a recipient with no stored presence
    // counts as OFFLINE and is dropped, so notifications reach only people seen online since
    // startup.
    final ImmutableSet<PersonId> connectedRecipients = recipients.stream()
        .filter(personId -> getPresenceByUserId(personId) != JabberPresence.OFFLINE)
        .collect(toImmutableSet());
    sendMessage(connectedRecipients, "Notification", controlMessage);
  }

  public void sendMessage(final Set<PersonId> recipients, final ChatMessage message) {
    // Unlike control notifications, chat messages go to every given recipient without a presence
    // filter.
    sendMessage(recipients, "Message", message);
  }

  private void sendMessage(final Set<PersonId> recipients, final String subject, final Object message) {
    // Returns before serialization, so an empty or fully offline recipient set sends nothing and
    // cannot fail.
    if (recipients.isEmpty()) {
      return;
    }
    try {
      // Serialized once; every recipient receives the same JSON body.
      final String jsonMessage = _jsonMapper.writeValueAsString(message);
      final JID systemUserJid = _xmppSystemUserConnection.getSystemUserJid();
      // Collecting into a set removes recipients who map to the same JID, so each JID gets one
      // message.
      final ImmutableSet<JID> recipientJIDs = recipients.stream().map(personId -> getJid(personId, _domain)).collect(toImmutableSet());
      // Messages are sent one by one; if one fails, the exception stops the loop and recipients
      // already handled keep their message.
      for (final JID recipientJID : recipientJIDs) {
        sendMessage(systemUserJid, recipientJID, subject, jsonMessage);
      }
    } catch (final JsonProcessingException e) {
      throw new ServiceException("Failed to create json String from OutgoingMessage", e);
    }
  }

  private void sendMessage(final JID from, final JID to, final String subject, final String message) {
    try {
      final JCXmppMessage xmppMessage = new JCXmppMessage("normal", from.asString(), to.asString(), subject, message);
      sendCommand("send_message", xmppMessage);
    } catch (final RestClientException e) {
      throw new ServiceException("Could not access ejabberd at: " + _ejabberdApiUrlPrefix, e);
    }
  }

  private void sendCommand(final String command, final Object payload) throws RestClientException, ServiceException {
    final HttpHeaders httpHeaders = new HttpHeaders();
    httpHeaders.add("Content-Type", "application/json");
    final HttpEntity<Object> httpEntity = new HttpEntity<>(payload, httpHeaders);

    final String commandUrl = _ejabberdApiUrlPrefix + command;

    // ejabberd answers with a bare integer; RestTemplate's default error handler already throws
    // RestClientException for 4xx and 5xx statuses before the checks below run.
    final ResponseEntity<Integer> response = _restTemplate.postForEntity(commandUrl, httpEntity, Integer.class);

    // Catches other non-200 statuses that the default handler lets through.
    if (response.getStatusCode() != HttpStatus.OK) {
      throw new ServiceException("Sending command " + command + " failed with http status: " + response.getStatusCode().value());
    }
    // A reply of 0 means success; any other number is treated as the command's error code.
    if (response.getBody() != 0) {
      throw new ServiceException("Sending command " + command + " resulted in error (" + response.getBody() + ")");
    }
  }

  @Nonnull
  public JID getMessageDistributorJid() {
    return _xmppSystemUserConnection.getSystemUserJid();
  }

  /**
   * Receives a presence update and stores the presence of the sending user's resource.
   *
   * @param event the presence update
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onPresenceUpdateEvent(final JCXmppUserPresenceUpdateEvent event) {
    final JabberPresence presence = event.getPresence();
    final JID fromJid = event.getFrom();

    // The JID node is parsed into a login; anything that does not parse or is not a plain user,
    // such as a group, is ignored.
    final ChatLogin chatLogin = ChatLogin.parse(fromJid.getNode());
    // only update user presence, we do not support other users like groups.
    if ((chatLogin == null) || (chatLogin.getType() != ChatUserType.USER)) {
      return;
    }
    final PersonId personId = chatLogin.getPersonId();

    // putIfAbsent followed by get ensures that concurrent events for the same person, which
    // @AllowConcurrentEvents permits, all update the single instance stored in the map.
    _userPresenceStatus.putIfAbsent(personId, new JCXmppUserPresence(personId));

    final JCXmppUserPresence userPresence = _userPresenceStatus.get(personId);
    // A JID without a resource is stored under the empty resource name.
    userPresence.updatePresence(firstNonNull(fromJid.getResource(), ""), presence);
  }

  /**
   * Reports the presences of the given user ids. Only users who share a conversation with the current user or whose
   * profile the current user may read get their real presence, all other users are reported as unknown.
   */
  @Nonnull
  public ImmutableMap<PersonId, JabberPresence> getPresencesByUserIds(final Iterable<PersonId> userIds,
      final AuthorizationCheckContextWithUserId authorizationContext) {
    // userIds must not contain duplicates, because ImmutableMap.Builder.build rejects a repeated
    // key; the Iterable is also walked more than once, so it must be re-iterable.
    final ImmutableMap.Builder<PersonId, JabberPresence> builder = ImmutableMap.builder();
    // With chat disabled every id gets UNKNOWN, and no authorization or database lookup is made.
    if (!_settings.isChatEnabled()) {
      for (final PersonId personId : userIds) {
        builder.put(personId, JabberPresence.UNKNOWN);
      }
      return builder.build();
    }
    // check which ones the authorization can see
    final ImmutableSet<ProfileId> allowedIds =  authorizationContext.filterRoles(stream(userIds)
        .map(ProfileReadRole::of)
        .collect(ImmutableSet.toImmutableSet()));

    final PersonId currentUser = authorizationContext.getUserId();
    // Conversation partners are fetched once for the whole batch instead of once per id.
    final ImmutableSet<PersonId> participants = _messageReadDataService.fetchParticipantsSharingAConversationWith(currentUser);

    for (final PersonId personId : userIds) {
      // Either check is enough. For example, a partner whose profile cannot be read still gets the
      // real presence, while a stranger without read rights gets UNKNOWN.
      if (participants.contains(personId) || allowedIds.contains(personId.asProfileId())) {
        builder.put(personId, getPresenceByUserId(personId));
      }else {
        // not a participant
        // not profile read allowed
        builder.put(personId, JabberPresence.UNKNOWN);
      }
    }
    return builder.build();
  }

  /**
   * Reports the presence of the given user id. Only users who share a conversation with the current user or whose
   * profile the current user may read get their real presence, all other users are reported as unknown.
   */
  @Nonnull
  public JabberPresence getPresenceByUserId(final PersonId userId, final AuthorizationCheckContextWithUserId authorizationContext) {
    // The && stops early, so when chat is disabled the database and role checks are skipped.
    if (_settings.isChatEnabled() && isUserIsAllowedToSeePresence(authorizationContext, userId)) {
      return getPresenceByUserId(userId);
    } else {
      return JabberPresence.UNKNOWN;
    }
  }

  private boolean isUserIsAllowedToSeePresence(final AuthorizationCheckContextWithUserId authCtx, final PersonId userId) {
    // The database check comes first; the role check runs only if the two users share no
    // conversation.
    return _messageReadDataService.isParticipantOfACommonConversation(authCtx.getUserId(), userId)
        ||
        authCtx.may(ProfileReadRole.of(userId));
  }

  @Nonnull
  private JabberPresence getPresenceByUserId(final PersonId userId) {
    final JCXmppUserPresence presence = _userPresenceStatus.get(userId);
    // Authorized callers see OFFLINE, not UNKNOWN, for someone who has never sent a presence.
    return presence != null ? presence.getPresence() : JabberPresence.OFFLINE;
  }

  @Nonnull
  private JabberPresence getPresenceByUserIdAndResourcePrefix(final PersonId userId, final JCXmppResourcePrefix prefix) {
    final JCXmppUserPresence presence = _userPresenceStatus.get(userId);
    // Same lookup as above, narrowed to the resources matching the given prefix.
    return presence != null ? presence.getPresenceByResourcePrefix(prefix) : JabberPresence.OFFLINE;
  }

  /**
   * Reports the presences by userIds and ResourcePrefix. This can be used to get the presence by a different user than the user of the authenticated session.
   * Only users who are allowed to see a given profile get their real
   * presence, all other users are reported as unknown.
   */
  @Nonnull
  public ImmutableMap<PersonId, JabberPresence> getPresenceByUserIdsAndResourcePrefix(final Iterable<PersonId> userIds, final JCXmppResourcePrefix prefix,
      final AuthorizationCheckContext authorizationContext) {
    // Follows the same pattern as getPresencesByUserIds but has no conversation-partner path; only
    // the profile-read role decides. The context has no user id, so the caller may be a different
    // user than the session user.
    final ImmutableMap.Builder<PersonId, JabberPresence> builder = ImmutableMap.builder();
    if (!_settings.isChatEnabled()) {
      for (final PersonId personId : userIds) {
        builder.put(personId, JabberPresence.UNKNOWN);
      }
      return builder.build();
    }
    // check which ones the authorization can see
    final ImmutableSet<ProfileId> allowedIds =  authorizationContext.filterRoles(stream(userIds)
        .map(ProfileReadRole::of)
        .collect(ImmutableSet.toImmutableSet()));

    for (final PersonId personId : userIds) {
      if (allowedIds.contains(personId.asProfileId())) {
        builder.put(personId, getPresenceByUserIdAndResourcePrefix(personId, prefix));
      }else {
        builder.put(personId, JabberPresence.UNKNOWN);
      }
    }
    return builder.build();
  }

  /**
   * Rebuilds every group conversation's pub-sub node from the database: for each one it queues a
   * delete, then a create, then subscriptions for its participants who are not deleted. All three
   * records carry the conversation id as key and are sent in that order.
   */
  public void clearAndSyncConversationNodes() {
    // Without a producer none of the queued operations could be sent, so the database is not read
    // at all.
    if (_producer == null) {
      return;
    }
    int offset = 0;
    ImmutableList<ConversationId> fetchResults;
    // Pages until an empty page comes back. For example, 2500 conversations lead to reads at
    // offsets 0, 1000, 2000 and a final empty read at 3000.
    do {
      fetchResults = _messageReadDataService.getAllGroupConversations(offset, GROUP_CONVERSATION_FETCH_SIZE);
      offset += GROUP_CONVERSATION_FETCH_SIZE;

      for (final ConversationId conversationId : fetchResults) {
        enqueueDeleteNodeTask(conversationId);

        enqueueCreateNodeTask(conversationId);

        // One participant query per conversation.
        final ImmutableList<DBConversationParticipant> dbConversationParticipants = _messageReadDataService.getDBConversationParticipantsByConversationIds(
            ImmutableSet.of(conversationId));

        final ImmutableList<PersonId> subscribers =
            dbConversationParticipants.stream()
                .filter(participant -> !participant.isDeleted())
                .map(DBConversationParticipant::getParticipantId)
                .collect(toImmutableList());
        enqueueSubscribeTask(conversationId, subscribers);
      }
    } while (!fetchResults.isEmpty());
  }

  private void publishPubSubOperation(final String nodeName, final PubSubOperation operation) {
    if(_producer == null) {
      return;
    }
    try {
      // The node name is the record key; the value is the operation as JSON. A serialization
      // failure becomes an IllegalStateException rather than a ServiceException.
      _producer.send(new ProducerRecord<>("just.connect.pubSub.operations", nodeName, _jsonMapper.writeValueAsString(operation)));
    } catch (final JsonProcessingException e) {
      throw new IllegalStateException("Serialization of PubSubOperation " + operation + " failed.");
    }
  }

  public void enqueueSendMessageTask(final ConversationId conversationId, final ChatMessageId chatMessageId) {
    // Conversation nodes are named by asString(), while user group nodes below use toString().
    publishPubSubOperation(conversationId.asString(), PubSubOperation.sendMessage(chatMessageId));
  }

  public void enqueueSendMessageTask(final UserGroupId userGroupId, final ChatMessageId chatMessageId) {
    publishPubSubOperation(userGroupId.toString(), PubSubOperation.sendMessage(chatMessageId));
  }

  @Deprecated
  public void publishToNode(final String nodeName, final ChatMessageId messageId) {
    // Sends synchronously through ejabberd instead of through Kafka. A message id that is not in
    // the database is logged and skipped rather than treated as an error.
    final ChatMessage message = _messageReadDataService.getMessagesByIds(ImmutableSet.of(messageId)).get(messageId);
    if (message == null) {
      LOG.info("Could not load message with id {} from db while trying to send message.", messageId);
      return;
    }
    try {
      final String jsonMessage = _jsonMapper.writeValueAsString(message);
      // The stanza is addressed to the pub-sub service at "pubsub." plus the configured domain and
      // sent from the system user.
      final Jid toPubSub = JidCreate.from("pubsub." + _domain);
      final JID from = _xmppSystemUserConnection.getSystemUserJid();
      final PublishItemIq publishItemIq = new PublishItemIq(nodeName, jsonMessage);
      final JCXmppStanza stanza = new JCXmppStanza(from.asString(), toPubSub.toString(), publishItemIq.toXML());
      sendCommand("send_stanza", stanza);
    } catch (final RestClientException | XmppStringprepException e) {
      throw new ServiceException("Could not access ejabberd at: " + _ejabberdApiUrlPrefix, e);
    } catch (final JsonProcessingException e) {
      throw new ServiceException("Could not serialize chat message with id " + messageId, e);
    }
  }

  public void enqueueCreateNodeTask(final ConversationId conversationId) {
    publishPubSubOperation(conversationId.asString(), PubSubOperation.createNode());
  }

  private void enqueueCreateNodeTask(final UserGroupId userGroupId) {
    publishPubSubOperation(userGroupId.toString(), PubSubOperation.createNode());
  }

  private void enqueueSubscribeTask(final String nodeName, final ImmutableList<PersonId> subscribers) {
    if (subscribers.isEmpty()) {
      return;
    }
    // Splits the list into chunks of at most 200 ids, each sent as its own record. For example,
    // 450 subscribers become three records of 200, 200 and 50 ids.
    Lists.partition(subscribers, SUBSCRIBER_PARTITION_SIZE).forEach(
        partition -> publishPubSubOperation(nodeName, PubSubOperation.subscribe(partition)));
  }

  private void enqueueUnsubscribeTask(final String nodeName, final ImmutableList<PersonId> subscribers) {
    // Without this guard an empty list would publish nothing anyway; the check just avoids the
    // partition call.
    if (subscribers.isEmpty()) {
      return;
    }
    Lists.partition(subscribers, SUBSCRIBER_PARTITION_SIZE).forEach(
        partition -> publishPubSubOperation(nodeName, PubSubOperation.unsubscribe(partition)));
  }

  public void enqueueSubscribeTask(final ConversationId conversationId, final ImmutableList<PersonId> subscribers) {
    enqueueSubscribeTask(conversationId.asString(), subscribers);
  }

  private void enqueueSubscribeTask(final UserGroupId userGroupId, final ImmutableList<PersonId> subscribers) {
    enqueueSubscribeTask(userGroupId.toString(), subscribers);
  }

  public void enqueueUnsubscribeTask(final ConversationId conversationId, final ImmutableList<PersonId> subscribers) {
    enqueueUnsubscribeTask(conversationId.asString(), subscribers);
  }

  private void enqueueUnsubscribeTask(final UserGroupId userGroupId, final ImmutableList<PersonId> subscribers) {
    enqueueUnsubscribeTask(userGroupId.toString(), subscribers);
  }

  public void enqueueDeleteNodeTask(final ConversationId conversationId) {
    publishPubSubOperation(conversationId.asString(), PubSubOperation.deleteNode());
  }

  @Subscribe
  public void onUserGroupMemberAdded(@Nonnull final UserGroupMemberAddedEvent event) {
    // The event's multimap is viewed per group, so each group with added members gets its own
    // subscribe records.
    final ImmutableMap<UserGroupId, Collection<PersonId>> addedMembers = event.getAddedMembers().asMap();
    // Each group's member collection is copied into an ImmutableList because the subscribe
    // overloads and Lists.partition take one.
    addedMembers.forEach((userGroupId, memberIds) -> enqueueSubscribeTask(userGroupId, ImmutableList.copyOf(memberIds)));
  }

  @Subscribe
  public void onUserGroupMemberRemoved(@Nonnull final UserGroupMemberRemovedEvent event) {
    // Handled like additions, producing unsubscribe records for each group that lost members.
    final ImmutableMap<UserGroupId, Collection<PersonId>> removedMembers = event.getRemovedMembers().asMap();
    removedMembers.forEach((userGroupId, memberIds) -> enqueueUnsubscribeTask(userGroupId, ImmutableList.copyOf(memberIds)));
  }
}
