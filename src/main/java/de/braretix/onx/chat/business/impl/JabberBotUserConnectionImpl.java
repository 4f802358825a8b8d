/*
 * Keeps one XMPP connection open for the chat bot user while the chat and chat-bot settings allow
 * it and a bot person is configured. The first attempt is deferred: the context-refresh event
 * schedules it on the task scheduler, and each failed start tears the connection down and
 * schedules another attempt with a growing delay. A change to any of the three watched settings,
 * and any close of the connection, rereads the settings and restarts. Each restart discards the
 * old connection, so the next start builds a new one with a freshly obtained password. start,
 * stop, restart and updateSettings are synchronized on the instance.
 */
package de.braretix.onx.chat.business.impl;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.Lists;

import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.model.SmackInitializationException;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.chat.util.JCXmppUtil;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.message.business.ChatBotService;
import de.braretix.toolbox.clock.Clock;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackInitialization;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.joda.time.DateTime;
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

@Service("jabberBotUserConnection")
@ParametersAreNonnullByDefault
public class JabberBotUserConnectionImpl implements SuperopertyChangeListener, ConnectionListener, InitializingBean,
		DisposableBean, ApplicationListener<ContextRefreshedEvent> {

	private static final Logger LOG = LoggerFactory.getLogger(JabberBotUserConnectionImpl.class);

	private final ChatAuthenticationService _chatAuthenticationService;
	private final ChatBotService _chatBotService;

	private final Settings _settings;
	private final Clock _clock;
	private final TaskScheduler _scheduler;

	private final String _host;
	private final int _port;
	private final String _resource;
	private final String _jabberDomain;

	/**
	 * Created lazily by getConnection and set to null by stop; a null value means the next start
	 * builds a new connection.
	 */
	private AbstractXMPPConnection _connection;
	/**
	 * Failed starts since the last successful login; startLater caps it at 50 and start resets it
	 * to 0 after login, and it selects the retry delay.
	 */
	private int _reconnectAttempts;
	/**
	 * True only when chat and the chat bot are both enabled and a bot person id is known; start
	 * skips connecting otherwise.
	 */
	private boolean _chatBotEnabled;
	private PersonId _chatBotPersonId;

	@Autowired
	public JabberBotUserConnectionImpl(final ChatAuthenticationService chatAuthenticationService,
	                                   final ChatBotService chatBotService,
	                                   final Settings settings, final Clock clock,
	                                   @Qualifier("jabberSystemUserConnectionTaskScheduler") final TaskScheduler scheduler,
	                                   @Value("${domain}") final String jabberDomain,
	                                   @Value("${xmpp.host}") final String host,
	                                   @Value("${xmpp.port}") final int port,
	                                   @Value("${xmpp.systemuser.resource}") final String resource)
			throws KeyManagementException, NoSuchAlgorithmException {

		_chatAuthenticationService = chatAuthenticationService;
		_chatBotService = chatBotService;
		_settings = settings;
		_clock = clock;
		_scheduler = scheduler;
		_jabberDomain = jabberDomain;
		_host = host;
		_port = port;
		_resource = resource;
		// Reading the settings here fills the enabled flag and person id before any start can be
		// scheduled.
		updateSettings();
		_connection = null;
		_reconnectAttempts = 0;
	}

	private synchronized void restart() {
		// Stopping first nulls the connection, so start creates a new instance rather than
		// reconnecting the old one.
		stop();
		start();
	}

	private synchronized void start() {
		if(!_chatBotEnabled) {
			LOG.info("chat bot disabled - skip connecting to jabber server ....");
		} else {
			try {
				LOG.info("start connecting bot user");
				final AbstractXMPPConnection connection = getConnection();
				connection.connect();
				LOG.info("login bot user with JID: " + getJabberBotUserJid());
				connection.login();
				LOG.info("register listeners on connection");
				// The listener is added only after a successful login, so connect or login
				// failures go through the catch block rather than the close callbacks.
				connection.addConnectionListener(this);
				LOG.info("bot user connected");
				_reconnectAttempts = 0;
			} catch (final SmackException | XMPPException | IOException | InterruptedException | SmackInitializationException e) {
				LOG.warn("error initializing bot user connection (this might be OK at startup) : " + e.getMessage());
				// Dropping the half-open connection before scheduling makes the retry build a new
				// connection and fetch a current password.
				stop();
				startLater();
			}
		}
	}

	@Nonnull
	private JID getJabberBotUserJid() {
		return JCXmppUtil.getJid(_chatBotPersonId, _jabberDomain, _resource);
	}

	@Nonnull
	private AbstractXMPPConnection getConnection() throws XmppStringprepException, SmackInitializationException {
		if (_connection == null) {
			_connection = createConnection();
		}
		return _connection;
	}

	private void startLater() {
		// Capping the counter at 50 keeps it in the range where the delay is a fixed minute and
		// stops it from growing without bound.
		if (_reconnectAttempts < 50) {
			_reconnectAttempts++;
		}
		_scheduler.schedule(this::reconnect, getReconnectTime(_reconnectAttempts).toDate());
	}

	private void reconnect() {
		// Settings are reread before each retry, so a bot disabled in the meantime is not
		// connected.
		updateSettings();
		LOG.info("retry connection to jabber server...");
		start();
	}

	@Nonnull
	private DateTime getReconnectTime(final int attemptCount) {
		final int millisToWait = Numbers.longToInt(getReconnectStartDelay(attemptCount));
		return _clock.now().plusMillis(millisToWait);
	}

	/**
	 * Delays by attempt use integer division: below 11 it is attempt/4 seconds (1 to 3 give 0 s, 4
	 * gives 1 s, 10 gives 2 s); below 21 it is attempt/2 seconds (11 gives 5 s, 20 gives 10 s);
	 * below 41 it is attempt seconds (21 gives 21 s); from 41 on it is one minute.
	 */
	private long getReconnectStartDelay(final int attemptCount) {
		if (attemptCount < 11) {
			return TimeUnit.SECONDS.toMillis(attemptCount / 4);
		}
		if (attemptCount < 21) {
			return TimeUnit.SECONDS.toMillis(attemptCount / 2);
		}
		if (attemptCount < 41) {
			return TimeUnit.SECONDS.toMillis(attemptCount);
		}
		return TimeUnit.MINUTES.toMillis(1);
	}

	private synchronized void stop() {
		// The field is cleared first, so getConnection builds a new connection the next time it is
		// called.
		final AbstractXMPPConnection connection = _connection;
		_connection = null;
		if (connection != null) {
			// The settings may have dropped the bot's person already; the connection still knows its user.
			LOG.info("Stop jabber connection for user: " + connection.getUser());
			// Removing this listener before disconnecting keeps the deliberate disconnect from
			// reaching connectionClosed, which would otherwise call restart again.
			connection.removeConnectionListener(this);
			connection.disconnect();
		}
	}

	@Override
	public void superopertyChange(final SuperopertyChangeEvent event) {
		LOG.info("Superoperty Chat Settings changed. Stop and reconnect the xmpp-system-user connection now.");
		updateSettings();
		// Fires for any of the three properties registered in afterPropertiesSet; restart
		// reconnects only if the new settings still enable the bot.
		restart();
	}

	private synchronized void updateSettings() {
		final boolean chatEnabled = _settings.isChatEnabled();
		// An absent bot person id becomes null, and that alone disables the bot.
		_chatBotPersonId = _chatBotService.getChatBotPersonId().orElse(null);
		_chatBotEnabled = chatEnabled && _settings.isChatBotEnabled() && _chatBotPersonId != null;
	}

	@Override
	public void afterPropertiesSet() {
		_settings.getChatEnabledProperty().addSuperopertyChangeListener(this);
		_settings.getChatBotEnabledProperty().addSuperopertyChangeListener(this);
		_settings.getChatBotPersonIdProperty().addSuperopertyChangeListener(this);
	}

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		// Each refresh event schedules an attempt through startLater and increments the counter;
		// the first one uses attempt 1, which gives a zero delay.
		startLater();
	}

	@Nonnull
	private AbstractXMPPConnection createConnection() throws XmppStringprepException, SmackInitializationException {
		// Smack is initialized from the classpath configuration only while it does not yet report
		// itself initialized.
		if (!SmackConfiguration.isSmackInitialized()) {
			initializeSmack();
		}
		final String userName = getJabberBotUserJid().asString();
		// The bot logs in as a USER-type person, so its password comes from the same per-person
		// store that authorize checks, reused or renewed there.
		final String password = _chatAuthenticationService.getChatPassword(ChatUserType.USER, _chatBotPersonId);
		return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost(_host)
				.setXmppDomain(_jabberDomain)
				.setPort(_port)
				.setResource(_resource)
				.setUsernameAndPassword(userName, password)
				.setCompressionEnabled(true)
				.setSendPresence(true)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
				.build());
	}

	private boolean initializeSmack() throws SmackInitializationException {
		final ArrayList<Exception> errors = Lists.newArrayList();
		try {
			final ClassPathResource config = new ClassPathResource("org.jivesoftware.smack/smack-config.xml");
			// Problems in the config file are collected into errors rather than thrown.
			SmackInitialization.processConfigFile(config.getInputStream(), errors);
			if (!errors.isEmpty()) {
				// This exception is caught by the block below, which logs each collected error and
				// rethrows it wrapped in another SmackInitializationException.
				throw new SmackInitializationException("error initializing smack", errors.get(0));
			}
			return errors.isEmpty() && SmackConfiguration.isSmackInitialized();
		} catch (final Exception e) {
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
		LOG.info("connection with jabber server - connection authenticated");
	}

	@Override
	public void connected(final XMPPConnection connection) {
		LOG.info("connection with jabber server - connection established");
	}

	@Override
	public void connectionClosed() {
		LOG.info("connection with jabber server - connection closed");
		// Any close reported to this listener leads to a restart; if that start fails, the delayed
		// retry loop takes over.
		restart();
	}

	@Override
	public void connectionClosedOnError(final Exception e) {
		LOG.error("connection with jabber server - connection closed due to error", e);
		restart();
	}
}
