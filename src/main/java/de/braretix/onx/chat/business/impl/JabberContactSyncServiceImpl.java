/*
 * Keeps XMPP contact rosters in step with each person's one-on-one conversation partners. Person,
 * profile-visibility and conversation events flag profiles as unsynced in the DAO and delete a
 * memcached key. executeSync runs only on the cluster master with chat enabled and only while that
 * key is absent; it sets the key, then pulls unsynced profiles in bulks of up to 100, adds
 * contacts for each and marks the bulk synced. Bulks repeat until one comes back empty.
 */
package de.braretix.onx.chat.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.chat.business.JabberContactSyncService;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.integration.persistence.JabberContactSyncDAO;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonDeactivatedOrDeletedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.business.MessageService;
import de.braretix.onx.message.business.events.ConversationUpdatedEvent;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.business.ClusterConfiguration;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("jabberContactSyncService")
@ParametersAreNonnullByDefault
public class JabberContactSyncServiceImpl implements ServerEventHandler, JabberContactSyncService
{

	private static final Logger LOG = LoggerFactory.getLogger(JabberContactSyncServiceImpl.class);

	private static final int BULK_SIZE = 100;

	private enum JabberContactSyncServiceCacheName implements CacheName
	{
		GENERIC("JabberContactSyncService");

		private final String _name;

		JabberContactSyncServiceCacheName(@Nonnull final String name)
		{
			_name = name;
		}

		@Override
		public String getCacheName()
		{
			return _name;
		}
	}

	/**
	 * Presence of this entry blocks further executeSync runs until it expires or a non-empty
	 * unsynced marking deletes it.
	 */
	private static final CacheKey SYNCED_CACHE_KEY = new CacheKey(JabberContactSyncServiceCacheName.GENERIC, "Synced");

	/**
	 * Expiry passed to the cache with the key, so a blocked state clears by itself even if nothing
	 * marks profiles unsynced.
	 */
	private static final long SYNCED_CACHE_DURATION = 600L;

	/**
	 * Only presence is checked in executeSync, never this value.
	 */
	private static final String SYNCED_CACHE_DATA = "Some unused data for memcache";

	@Autowired
	private JabberContactSyncDAO _jabberContactSyncDAO;

	@Autowired
	private Settings _settings;

	@Autowired
	private XmppService _xmppService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private MessageService _messageService;

	@Autowired
	private MessageReadDataService _messageReadDataService;

	@Autowired
	private MemcachedClientCache _cache;

	@Autowired
	private XmppSystemUserConnection _xmppSystemUserConnection;

	@Autowired
	private ClusterConfiguration _clusterConfiguration;

	@Value("${domain}")
	private String _domain;

	@Override
	public void executeSync()
	{
		if (!_clusterConfiguration.isMaster())
			return;

		if (!_settings.isChatEnabled())
			return;

		// A present key means a run began within the cache duration and no profile was marked
		// unsynced since, so there is nothing to do.
		final Object cacheData = _cache.get(SYNCED_CACHE_KEY);
		if (cacheData != null)
			return;

		_cache.set(SYNCED_CACHE_KEY, SYNCED_CACHE_DATA, SYNCED_CACHE_DURATION);
		final long startTime = System.currentTimeMillis();
		int totalCount = 0;
		boolean workLeft = true;
		while (workLeft)
		{
			final int count = syncOneBulk();
			totalCount += count;
			// Stops at the first empty bulk; if each bulk returns the next profiles, 250 unsynced
			// profiles give bulks of 100, 100, 50, then 0.
			workLeft = count > 0;
		}
		if (totalCount > 0)
		{
			// Dividing by 1000d keeps fractions, e.g. 1500 ms logs 1.5 seconds.
			LOG.debug(String.format("Synced %s jabber profiles in %s seconds.", totalCount, (System.currentTimeMillis()-startTime)/1000d));
		}
	}

	@Nonnull
	private JID jidFor(final PersonId id)
	{
		return jidFor(id, ChatUserType.USER);
	}

	@Nonnull
	private JID jidFor(final PersonId id, final ChatUserType chatUserType)
	{
		// The JID local part is the login the user type builds from the person id, and the domain
		// comes from the domain property.
		return new JID(chatUserType.toLogin(id.toString()), _domain);
	}

	private int syncOneBulk()
	{
		final ImmutableSet<PersonId> rosterIds;
		rosterIds = _jabberContactSyncDAO.getUnsyncedProfiles(BULK_SIZE);
		// The bulk is flagged in progress before any XMPP call; if any user throws, the finally
		// block returns the whole bulk to unsynced, including users already handled, and the
		// exception skips markSynced and leaves executeSync.
		_jabberContactSyncDAO.markInProgress(rosterIds);
		boolean finished = false;
		try
		{
			rosterIds.forEach(this::syncOneUser);
			finished = true;
		}
		finally
		{
			if (!finished)
			{
				_jabberContactSyncDAO.markUnsynced(rosterIds);
			}
		}
		// Reached only when every user in the bulk was handled without an exception.
		_jabberContactSyncDAO.markSynced(rosterIds);
		return rosterIds.size();
	}

	private void syncOneUser(final PersonId userToSync)
	{
		final JID userJid = jidFor(userToSync);
		final Set<PersonId> conversationPartners = _messageReadDataService
				.getOneOnOneConversationPartnersByPersonId(userToSync);
		for (final PersonId id : conversationPartners)
		{
			_xmppService.addContacts(userJid, jidFor(id));
		}
		// The system user is added to every roster, even when the person has no conversation
		// partners.
		_xmppService.addContacts(userJid, _xmppSystemUserConnection.getSystemUserJid());
	}

	private void deleteMemcache()
	{
		try
		{
			// Waiting on the future means the key is gone before marking returns, so the next
			// executeSync is not blocked; interruption and delete failure are swallowed.
			_cache.delete(SYNCED_CACHE_KEY).get();
		}
		catch (final InterruptedException | ExecutionException e)
		{
			// ignore
		}
	}

	@Override
	public void markEverybodyUnsynced()
	{
		_jabberContactSyncDAO.markEverybodyUnsynced();
		deleteMemcache();
		LOG.info("markEverybodyUnsynced was called");
	}

	private void markUnsynched(final PersonId id)
	{
		markUnsynched(ImmutableSet.of(id));
	}

	private void markUnsynched(final Set<PersonId> personIds)
	{
		// An empty set touches neither DAO nor cache, e.g. a conversation event with no added or
		// removed participants.
		if (!personIds.isEmpty())
		{
			_jabberContactSyncDAO.markUnsynced(personIds);
			deleteMemcache();
		}
	}

	@Override
	public void contactListChanged(final PersonId id)
	{
		markUnsynched(id);
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonActivated(final PersonActivatedEvent event)
	{
		markUnsynched(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeactivatedOrDeleted(final PersonDeactivatedOrDeletedEvent event)
	{
		markUnsynched(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonUpdatedEvent(final PersonUpdatedEvent event)
	{
		markUnsynched(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeletedEvent(final PersonDeletedEvent event)
	{
		// A deleted person may be a contact in any roster, so all profiles are flagged rather than
		// one.
		markEverybodyUnsynced();
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onProfileVisibilitiesChangedEvent(final ProfileVisibilitiesChangedEvent event)
	{
		markUnsynched(event.getProfileId().asPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onConversationUpdatedEvent(final ConversationUpdatedEvent event)
	{
		if (_settings.isChatEnabled())
		{
			// A conversation id missing from the returned map yields null, which skips the
			// marking.
			final Conversation conversation = _messageReadDataService.getConversationsByIds(ImmutableSet.of(event.getConversationId())).get(event.getConversationId());
			if (conversation != null && conversation.getType() == ConversationType.ONE_ON_ONE)
			{
				// Only one-on-one changes matter because syncOneUser reads only one-on-one
				// partners; both added and removed participants need their rosters rebuilt.
				markUnsynched(Sets.union(event.getAddedParticipants(), event.getRemovedParticipants()));
			}
		}
	}
}
