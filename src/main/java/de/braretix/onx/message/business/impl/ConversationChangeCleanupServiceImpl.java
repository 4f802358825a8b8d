/*
 * Deletes conversation changes older than a configured time-to-live in seconds. It runs only on
 * the master instance and does nothing when the TTL is negative. A TTL of 86400 deletes every
 * change created before exactly one day ago, and a TTL of 0 deletes every change before the
 * current time.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.message.business.ConversationChangeCleanupService;
import de.braretix.onx.message.integration.persistence.MessageDAO;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.toolbox.clock.Clock;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("conversationChangeCleanupService")
@ParametersAreNonnullByDefault
public class ConversationChangeCleanupServiceImpl implements ConversationChangeCleanupService {

	private static final Logger LOG = LoggerFactory.getLogger(ConversationChangeCleanupServiceImpl.class);

	/**
	 * Only isMaster is queried, to keep the deletion on a single instance of the cluster.
	 */
	private final ClusterConfiguration _clusterPosition;

	private final Clock _clock;

	private final Settings _settings;

	private final MessageDAO _messageDao;

	@Autowired
	public ConversationChangeCleanupServiceImpl(ClusterConfiguration clusterPosition, Clock clock, Settings settings,
		MessageDAO messageDao) {
		_clusterPosition = clusterPosition;
		_clock = clock;
		_settings = settings;
		_messageDao = messageDao;
	}

	@Override
	public void deleteOldConversationChanges() {
		// The clean-up of the old conversation changes runs on master instance only.
		if (!_clusterPosition.isMaster()) {
			return;
		}
		// If the TTL is negative, the clean-up is disabled.
		int ttl = _settings.getConversationChangesTTLSeconds();
		if (ttl < 0) {
			return;
		}
		LOG.info("Start clean-up of conversation changes older than {} seconds...", ttl);
		// The cutoff is taken from the injected clock, so tests can fix the current time; with now
		// at 12:00:00 and a TTL of 3600, changes before 11:00:00 are removed.
		DateTime deleteBefore = _clock.now().minusSeconds(ttl);
		int deleted = _messageDao.deleteAllConversationChangesBefore(deleteBefore);
		LOG.info("Finished clean-up of conversation changes with {} deleted conversation changes.", deleted);
	}
}
