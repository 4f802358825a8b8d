/*
 * Keeps one XMPP connection for the system user, turns the presence stanzas it receives into
 * presence update events on the event bus, and manages pubsub nodes and their subscriptions over
 * the same connection. Spring builds it, afterPropertiesSet subscribes it to the chat-enabled
 * setting, and the context refresh schedules the first connect on the task scheduler instead of
 * connecting inline. start, stop and restart share the lazily created connection field under the
 * object's lock. A failed connect drops the connection and schedules a retry whose delay grows
 * with an attempt counter that a successful login resets. A closed connection or a setting change
 * leads to a stop followed by a fresh start.
 */
package de.braretix.onx.chat.business.impl;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.model.JCXmppUserPresenceUpdateEvent;
import de.braretix.onx.chat.model.SmackInitializationException;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.chat.util.JCXmppUtil;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.toolbox.clock.Clock;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackInitialization;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.PubSubException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.SubscriptionsExtension;
import org.jivesoftware.smackx.pubsub.form.FillableConfigureForm;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.ListSingleFormField;
import org.joda.time.DateTime;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Connection to Jabber (XMPP) server for 'xmpp-system-user' to listen to other
 * users presence events
 */
@Service
@ParametersAreNonnullByDefault
public class XmppSystemUserConnection
	implements SuperopertyChangeListener, ConnectionListener, StanzaListener, StanzaFilter, InitializingBean, DisposableBean,
	ApplicationListener<ContextRefreshedEvent> {

	/**
	 * Subscription changes go out in IQs of at most this many entries: 120 subscribers are sent as
	 * 50, 50 and 20.
	 */
	private static final int SUBSCRIBER_PARTITION_SIZE = 50;

	/**
	 * How long each pubsub IQ waits for its reply, in milliseconds, passed to nextResultOrThrow.
	 */
	private static final long SMACK_CONNECTION_TIMEOUT_IN_MS = 10000;

	/**
	 * Local part of the system user's JID, combined with the domain and resource in
	 * getSystemUserJid.
	 */
	private static final String XMPP_SYSTEM_USERNAME = "xmpp-system-user";

	private static final Logger LOG = LoggerFactory.getLogger(XmppSystemUserConnection.class);

	/**
	 * Task run by the scheduler from startLater. It rereads the chat flag first so that a retry
	 * honours a setting change made while waiting, then calls start, which schedules the next
	 * retry itself if it fails.
	 */
	private final Runnable _connectLater = () -> {
		updateSettings();
		LOG.info("retry connection to jabber server...");
		start();
	};

	private final ChatAuthenticationService _chatAuthenticationService;

	private final Settings _settings;

	private final JCEventBus _eventBus;

	private final Clock _clock;

	private final TaskScheduler _scheduler;

	private final String _host;

	private final int _port;

	private final String _resource;

	private final String _domain;

	/**
	 * Current connection or null. getConnection sets it lazily and stop clears it, so the next
	 * start builds a new connection and fetches the password again.
	 */
	private AbstractXMPPConnection _connection;

	/**
	 * Cached chat-enabled setting, written only by updateSettings; start does nothing while it is
	 * false.
	 */
	private boolean _chatEnabled;

	/**
	 * Consecutive failed connect attempts, capped at RECONNECT_LIMIT by startLater and reset to
	 * zero after a successful login; it selects the retry delay.
	 */
	private int _reconnectAttempts;

	/**
	 * Pubsub node configuration, built on the first node creation and reused for every later node.
	 */
	private FillableConfigureForm _nodeConfig;

	/**
	 * Reads the chat flag at once but opens no connection; the first attempt is scheduled from
	 * onApplicationEvent.
	 */
	@Autowired
	public XmppSystemUserConnection(
		final ChatAuthenticationService chatAuthenticationService,
		final Settings settings,
		final JCEventBus eventBus,
		final Clock clock,
		@Qualifier("jabberSystemUserConnectionTaskScheduler") final TaskScheduler scheduler,
		@Value("${domain}") final String domain,
		@Value("${xmpp.host}") final String host,
		@Value("${xmpp.port}") final int port,
		@Value("${xmpp.systemuser.resource}") final String resource
	) throws KeyManagementException, NoSuchAlgorithmException {
		this._chatAuthenticationService = chatAuthenticationService;
		this._settings = settings;
		this._eventBus = eventBus;
		this._clock = clock;
		this._scheduler = scheduler;
		this._domain = domain;
		this._host = host;
		this._port = port;
		this._resource = resource;

		updateSettings();
		_connection = null;
		_reconnectAttempts = 0;
	}

	/**
	 * Drops any existing connection and connects anew; synchronized so restarts from connection
	 * callbacks and setting changes cannot interleave.
	 */
	private synchronized void restart() {
		stop();
		start();
	}

	/**
	 * Connects, logs in, then registers this object as stanza listener, as its own filter (accept
	 * decides what reaches processStanza) and as connection listener. None of the caught
	 * exceptions reaches the caller: the half-open connection is dropped by stop and a retry is
	 * scheduled.
	 */
	private synchronized void start() {
		if (!_chatEnabled) {
			LOG.info("chat disabled - skip connecting to XMPP server ....");
		} else {
			try {
				LOG.info("start connecting system user");
				final AbstractXMPPConnection connection = getConnection();
				connection.connect();
				LOG.info("login system user with JID: " + getSystemUserJid());
				connection.login();
				LOG.info("register listeners on connection");
				connection.addAsyncStanzaListener(this, this);
				connection.addConnectionListener(this);
				LOG.info("system user connected");
				// Resetting lets the next failure start again with the shortest delay.
				_reconnectAttempts = 0;
			} catch (
				SmackException | SmackInitializationException | XMPPException | IOException | InterruptedException e
			) {
				LOG.warn("error initializing system user connection (this might be OK at startup) : " + e.getMessage());
				stop();
				startLater();
			}
		}
	}

	/**
	 * Returns the cached connection or builds one; building may initialize Smack and fetches the
	 * password, but does not connect.
	 */
	@Nonnull
	private synchronized AbstractXMPPConnection getConnection() throws SmackInitializationException, XmppStringprepException {
		if (_connection == null) {
			_connection = createConnection();
		}
		return _connection;
	}

	private static final int RECONNECT_LIMIT = 50;

	/**
	 * start automatic reconnect for system user connection
	 */
	private void startLater() {
		// The counter stops at the limit so the delay stays in its last bracket; scheduling
		// happens regardless, so retries continue for as long as chat stays enabled and start
		// keeps failing.
		if (_reconnectAttempts < RECONNECT_LIMIT) {
			_reconnectAttempts++;
		}
		_scheduler.schedule(_connectLater, getReconnectTime(_reconnectAttempts).toDate());
	}

	@Nonnull
	private DateTime getReconnectTime(final int attemptCount) {
		final int millisToWait = Numbers.longToInt(getReconnectStartDelay(attemptCount));
		return _clock.now().plusMillis(millisToWait);
	}

	/**
	 * delay grows with the number of attempts and is capped at one minute
	 */
	private long getReconnectStartDelay(final int attemptCount) {
		// Uses integer division: attempts 1 to 3 give 0 s, 4 to 7 give 1 s, 8 to 10 give 2 s, 11
		// to 20 give 5 to 10 s, 21 to 40 wait as many seconds as the count, and from 41 on the
		// wait is 60 s.
		if (attemptCount < 11) {
			return TimeUnit.SECONDS.toMillis(attemptCount / 4);
		}
		if (attemptCount < 21) {
			return TimeUnit.SECONDS.toMillis(attemptCount / 2);
		}
		if (attemptCount < 41) {
			return TimeUnit.SECONDS.toMillis(attemptCount);
		}
		return TimeUnit.MINUTES.toMillis(1L);
	}

	@CheckForNull
	private String getPassword(final @Nonnull JID jid) {
		final String user = jid.getNode();
		final String host = jid.getDomain();

		return user != null && host != null
			? _chatAuthenticationService.getSystemUserChatPassword(user, host).getPassword()
			: null;
	}

	/**
	 * Clears the field first and removes this object's listeners before disconnecting, so this
	 * disconnect does not reach connectionClosed, which would restart again. It does nothing when
	 * no connection exists.
	 */
	private synchronized void stop() {
		final AbstractXMPPConnection connection = _connection;
		_connection = null;
		if (connection != null) {
			LOG.info("Stop XMPP connection for user: " + getSystemUserJid());
			connection.removeConnectionListener(this);
			connection.removeAsyncStanzaListener(this);
			connection.disconnect();
		}
	}

	@Override
	public void superopertyChange(final SuperopertyChangeEvent event) {
		LOG.info("Superoperty Chat Settings changed. Stop and reconnect the xmpp-system-user connection now.");
		updateSettings();
		restart();
	}

	private synchronized void updateSettings() {
		_chatEnabled = _settings.isChatEnabled();
	}

	/**
	 * Registers for later changes of the chat-enabled setting; the value itself was already read
	 * in the constructor.
	 */
	public void afterPropertiesSet() {
		_settings.getChatEnabledProperty().addSuperopertyChangeListener(this);
	}

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		// schedule the initial connection attempt in the background
		startLater();
	}

	@Nonnull
	private AbstractXMPPConnection createConnection() throws SmackInitializationException, XmppStringprepException {
		if (!SmackConfiguration.isSmackInitialized()) {
			initializeSmack();
		}

		final JID jid = getSystemUserJid();

		return new XMPPTCPConnection(
			XMPPTCPConnectionConfiguration
				.builder()
				.setHost(_host)
				.setXmppDomain(_domain)
				.setPort(_port)
				.setResource(_resource)
				.setUsernameAndPassword(jid.asString(), getPassword(jid))
				.setCompressionEnabled(true)
				.setSendPresence(true)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
				.build());
	}

	/**
	 * Feeds the classpath configuration file to Smack and logs every error it collected. Any
	 * exception while reading or processing is wrapped in SmackInitializationException after the
	 * collected errors are logged.
	 */
	private boolean initializeSmack() throws SmackInitializationException {
		final ArrayList<Exception> errors = Lists.newArrayList();
		try {
			final ClassPathResource config = new ClassPathResource("org.jivesoftware.smack/smack-config.xml");
			SmackInitialization.processConfigFile(config.getInputStream(), errors);
			for (final Exception internalError : errors) {
				LOG.error("internal error while initializing smack", internalError);
			}
			return errors.isEmpty() && SmackConfiguration.isSmackInitialized();
		} catch (Exception e) {
			for (final Exception internalError : errors) {
				LOG.error("internal error while initializing smack", internalError);
			}
			throw new SmackInitializationException("error initializing smack", e);
		}
	}

	@Override
	public void destroy() {
		stop();
	}

	@Override
	public void authenticated(final XMPPConnection connection, final boolean resumed) {
		LOG.info("connection with XMPP server - connection authenticated");
	}

	@Override
	public void connecting(final XMPPConnection connection) {
		LOG.info("connecting to XMPP server");
	}

	@Override
	public void connected(final XMPPConnection connection) {
		LOG.info("connection with XMPP server - connection established");
	}

	@Override
	public void connectionClosed() {
		LOG.info("connection with XMPP server - connection closed");
		restart();
	}

	@Override
	public void connectionClosedOnError(final Exception e) {
		// Same handling as a normal close: the failed connection is dropped and a new one is
		// started.
		LOG.error("connection with XMPP server - connection closed due to error", e);
		restart();
	}

	@Nonnull
	private static JabberPresence toJabberPresence(final @Nullable Presence presence) {
		if (presence != null) {
			if (!presence.isAvailable()) {
				return JabberPresence.OFFLINE;
			}

			final Presence.Mode mode = presence.getMode();
			if (mode == null || mode == Presence.Mode.available) {
				return JabberPresence.ONLINE;
			}

			for (final JabberPresence val : JabberPresence.values()) {
				if (mode.name().equals(val.getShow())) {
					return val;
				}
			}
		}

		return JabberPresence.UNKNOWN;
	}

	/**
	 * Runs on Smack's asynchronous listener thread; the sender comes from the stanza's from
	 * address, resource included if present.
	 */
	private void processPresence(final Presence presence) {
		final JID sender = JCXmppUtil.getJid(presence.getFrom().toString());
		final JabberPresence jabberPresence = toJabberPresence(presence);

		if (LOG.isDebugEnabled()) {
			LOG.debug("presence changed: " + sender + " - " + jabberPresence);
		}

		_eventBus.post(new JCXmppUserPresenceUpdateEvent(sender, jabberPresence));
	}

	/*
	 * with this implementation only presence packets are accepted
	 */
	@Override
	public boolean accept(final Stanza packet) {
		// Smack applies this as the filter registered together with the listener in start.
		return packet instanceof Presence;
	}

	@Override
	public void processStanza(final Stanza packet) {
		// Checks the type again although the filter already admits only presences; null or other
		// stanzas are ignored without logging.
		try {
			if ((packet != null) && (packet instanceof Presence)) {
				processPresence((Presence) packet);
			}
		} catch (final ClassCastException cce) {
			LOG.error("could not process stanza, unknown type : " + packet, cce);
		}
	}

	@Nonnull
	public JID getSystemUserJid() {
		return JCXmppUtil.getJid(XMPP_SYSTEM_USERNAME, _domain, _resource);
	}

	/**
	 * Probes the node with getNode. An XMPP error reply or a non-pubsub node counts as missing,
	 * while disconnects and timeouts propagate.
	 */
	private static boolean doesNodeExist(String nodeName, PubSubManager pubsubManager)
		throws SmackException.NotConnectedException, SmackException.NoResponseException, InterruptedException {
		try {
			pubsubManager.getNode(nodeName);
			return true;
		} catch (XMPPException.XMPPErrorException | PubSubException.NotAPubSubNodeException e) {
			return false;
		}
	}

	/**
	 * Fetches the server's default node form once, then sets authorize access, publishing by
	 * publishers only, presence-based delivery, no retract notifications, no persistent items, and
	 * never sending the last published item. The cached form is shared by all nodes and is not
	 * guarded by a lock.
	 */
	private FillableConfigureForm getNodeConfig(PubSubManager pubSubManager)
		throws XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
		if (this._nodeConfig == null) {
			this._nodeConfig = pubSubManager.getDefaultConfiguration().getFillableForm();

			_nodeConfig.setAccessModel(AccessModel.authorize);
			_nodeConfig.setPublishModel(PublishModel.publishers);
			_nodeConfig.setPresenceBasedDelivery(true);
			_nodeConfig.setNotifyRetract(false);
			_nodeConfig.setPersistentItems(false);

			_nodeConfig
				.write(
					FormField.listSingleBuilder("pubsub#send_last_published_item").setValue("never").build()
				);
		}
		return this._nodeConfig;
	}

	/**
	 * An existing node is deleted and recreated, so the new node starts with this configuration
	 * and no subscriptions. deleteNode checks existence again, costing one extra round trip.
	 */
	public void createNode(String nodeName)
		throws SmackException, XMPPException.XMPPErrorException, InterruptedException, XmppStringprepException, SmackInitializationException {

		PubSubManager pubSubManager = PubSubManager.getInstanceFor(this.getConnection());
		if (doesNodeExist(nodeName, pubSubManager)) {
			LOG.warn("PubSub Node {} already exists. Delete node and create a new one.", nodeName);
			deleteNode(nodeName);
		}

		LOG.debug("Create PubSub node {}.", nodeName);
		pubSubManager.createNode(nodeName, getNodeConfig(pubSubManager));
	}

	/**
	 * Deleting a missing node is only logged, so repeated calls do not fail.
	 */
	public void deleteNode(String nodeName)
		throws SmackException, XMPPException.XMPPErrorException, XmppStringprepException, SmackInitializationException, InterruptedException {

		PubSubManager pubSubManager = PubSubManager.getInstanceFor(this.getConnection());

		if (doesNodeExist(nodeName, pubSubManager)) {
			LOG.debug("Deleting PubSub node {}.", nodeName);

			pubSubManager.deleteNode(nodeName);
		} else {
			LOG.debug("PubSub node {} does not exist. Skip deleting node.", nodeName);
		}
	}

	/**
	 * Sets the subscribed state for every given JID; an empty set sends nothing.
	 */
	public void subscribe(String nodeName, ImmutableSet<JID> subscribers)
		throws SmackException, XMPPException.XMPPErrorException, XmppStringprepException, InterruptedException, SmackInitializationException {

		LOG.debug("Subscribe {} subscribers to PubSub node {}.", subscribers.size(), nodeName);

		manageSubscriptions(nodeName, subscribers, Subscription.State.subscribed);
	}

	/**
	 * Sets state none for every given JID; a rejected batch falls back to sendDeltaSubscriptions.
	 */
	public void unsubscribe(String nodeName, ImmutableSet<JID> subscribers)
		throws SmackException, XMPPException.XMPPErrorException, XmppStringprepException, InterruptedException, SmackInitializationException {

		LOG.debug("Unsubscribe {} subscribers to PubSub node {}.", subscribers.size(), nodeName);

		manageSubscriptions(nodeName, subscribers, Subscription.State.none);
	}

	/**
	 * Wraps the stringprep failure in an unchecked ServiceException. Conversion runs while the
	 * list is collected, so one bad JID aborts manageSubscriptions before any IQ is sent.
	 */
	private static Jid convertJID(JID jid) {
		try {
			return JidCreate.from(jid.asString());
		} catch (XmppStringprepException e) {
			throw new ServiceException("Cannot convert JID " + jid.asString() + " to Jid.", e);
		}
	}

	/**
	 * Sends an owner subscriptions query for the node to the service "pubsub." plus the domain and
	 * returns the JID of each listed subscription. An error reply or timeout throws.
	 */
	private ImmutableList<Jid> getSubscriptions(String nodeName)
		throws XmppStringprepException, SmackInitializationException, SmackException.NotConnectedException, InterruptedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {

		PubSub subscriptionIq = PubSub.createPubsubPacket(
			JidCreate.from("pubsub." + _domain), IQ.Type.get,
			new SubscriptionsExtension(SubscriptionsExtension.SubscriptionsNamespace.owner, nodeName, null)
		);

		SubscriptionsExtension extension = (SubscriptionsExtension) getConnection().createStanzaCollectorAndSend(subscriptionIq).nextResultOrThrow(SMACK_CONNECTION_TIMEOUT_IN_MS)
			.getExtension(SubscriptionsExtension.SubscriptionsNamespace.owner.type.getNamespace().getXmlns());

		return extension.getSubscriptions().stream().map(Subscription::getJid).collect(ImmutableList.toImmutableList());
	}

	/**
	 * Builds one subscription with the given state per JID and sends them as owner set IQs in
	 * batches of SUBSCRIBER_PARTITION_SIZE, each awaiting its reply. A subscribe error ends the
	 * loop with earlier batches already applied, while a rejected unsubscribe batch is retried via
	 * deltas and the loop continues.
	 */
	private void manageSubscriptions(String nodeName, ImmutableSet<JID> subscribers, Subscription.State state)
		throws XmppStringprepException, SmackInitializationException, SmackException.NotConnectedException, InterruptedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {

		List<Subscription> subscriptions = subscribers.stream().map(XmppSystemUserConnection::convertJID)
			.map(jid -> new Subscription(jid, nodeName, null, state)).collect(Collectors.toList());

		final List<List<Subscription>> subscriptionPartitions = Lists.partition(subscriptions, SUBSCRIBER_PARTITION_SIZE);

		for (List<Subscription> subscriptionPartition : subscriptionPartitions) {
			PubSub subscriptionIq = PubSub.createPubsubPacket(
				JidCreate.from("pubsub." + _domain), IQ.Type.set,
				new SubscriptionsExtension(SubscriptionsExtension.SubscriptionsNamespace.owner, nodeName, subscriptionPartition)
			);

			try {
				getConnection().createStanzaCollectorAndSend(subscriptionIq).nextResultOrThrow(SMACK_CONNECTION_TIMEOUT_IN_MS);
			} catch (XMPPException.XMPPErrorException e) {
				if (state == Subscription.State.none) {
					LOG.info("Failed to unsubscribe from node {}, try to unsubscribe via deltas.", nodeName);
					sendDeltaSubscriptions(nodeName, subscriptionPartition);
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Queries the node's current subscribers and resends only the entries whose JID is still
	 * subscribed. For example, a batch of 50 with 3 still on the node yields one IQ with 3
	 * entries. When none match, nothing is sent, and any error from the new IQ propagates.
	 */
	private void sendDeltaSubscriptions(String nodeName, List<Subscription> subscriptions)
		throws SmackInitializationException, SmackException.NoResponseException, SmackException.NotConnectedException, InterruptedException, XmppStringprepException, XMPPException.XMPPErrorException {

		ImmutableList<Jid> currentSubscriptions = getSubscriptions(nodeName);

		List<Subscription> deltaSubscriptions = subscriptions.stream()
			.filter(subscription -> currentSubscriptions.contains(subscription.getJid())).collect(Collectors.toList());

		if (deltaSubscriptions.isEmpty()) {
			return;
		}

		final PubSub deltaSubscriptionIq = PubSub.createPubsubPacket(
			JidCreate.from("pubsub." + _domain), IQ.Type.set,
			new SubscriptionsExtension(SubscriptionsExtension.SubscriptionsNamespace.owner, nodeName, deltaSubscriptions)
		);

		getConnection().createStanzaCollectorAndSend(deltaSubscriptionIq).nextResultOrThrow(SMACK_CONNECTION_TIMEOUT_IN_MS);
	}

}
