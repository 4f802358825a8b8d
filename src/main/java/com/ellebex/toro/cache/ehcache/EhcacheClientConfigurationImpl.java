/*
 * Gathers the settings an Ehcache client reads at startup: an RMI host, a port, a peer list and
 * the full set of cache-name constants. The Spring constructor takes raw property strings, parses
 * the port and passes the peer string down a chain of constructors. The last constructor
 * normalises and stores everything. Cache names come from expanding each class in a static list
 * into its enum constants. Every field is final and holds an immutable value, so the getters
 * return the same results for the object's whole life.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.ehcache.impl.EhCacheHeartbeatServiceImpl;
import com.ellebex.toro.common.business.impl.LanguageServiceImpl;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.impl.HostPropertiesReadDataServiceImpl;
import de.braretix.onx.album.business.impl.AlbumServiceImpl;
import de.braretix.onx.appswitcher.business.impl.AppConfigServiceImpl;
import de.braretix.onx.calendar.business.impl.CalendarFeedReadWriteDataServiceImpl;
import de.braretix.onx.container.business.EntityMemberServiceEhCacheName;
import de.braretix.onx.container.business.impl.EntityMemberReadWriteDataServiceImpl;
import de.braretix.onx.container.business.impl.EntityStatusReadWriteDataServiceImpl;
import de.braretix.onx.container.business.impl.EntityTypeAppMappingServiceImpl;
import de.braretix.onx.container.business.impl.EntityVersionReadWriteDataServiceImpl;
import de.braretix.onx.like.business.impl.LikeReadWriteDataServiceImpl;
import de.braretix.onx.mail.business.cache.MailDesignServiceEhCacheName;
import de.braretix.onx.message.business.impl.MessageReadWriteDataServiceImpl;
import de.braretix.onx.person.business.FriendServiceCacheName;
import de.braretix.onx.security.oauth.business.impl.OAuthClientReadWriteDataServiceImpl;
import de.braretix.onx.security.oauth.business.impl.OAuthTokenReadWriteDataServiceImpl;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.workstream.business.impl.WorkstreamDataServiceImpl;
import de.braretix.onx.workstream.business.impl.WorkstreamReadDataServiceImpl;
import de.braretix.onx.design.business.impl.ThemeReadWriteDataServiceImpl;
import de.braretix.onx.integration.business.impl.PersonExternalIdReadWriteDataServiceImpl;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.profile.business.impl.ProfileReadWriteDataServiceImpl;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EhcacheClientConfigurationImpl implements EhcacheClientConfiguration {

	/**
	 * Null when the port property was blank. EhcacheClientImpl then turns replication off: it
	 * returns no peers and adds no RMI listener or provider.
	 */
	private final Integer _port;

	/**
	 * Entries are expected as "host:port" and are kept exactly as split, without trimming.
	 * EhcacheClientImpl drops any entry that names this machine with the configured port.
	 */
	private final ImmutableSet<String> _peers;

	/**
	 * Holds every constant of every registered enum class. EhcacheClientImpl rejects duplicate
	 * cache names among them and creates one cache per entry.
	 */
	private final ImmutableSet<EhCacheName> _cacheNames;

	/**
	 * Either null or trimmed text. EhcacheClientImpl uses it as the RMI server host name and
	 * treats "host:port" in the peer list as this machine.
	 */
	private final String _host;


	/**
	 * Every EhCacheName enum passed to EhcacheClientImpl must be listed here. Otherwise its
	 * getCache throws IllegalStateException for that cache.
	 */
	private final static ImmutableSet<Class<? extends EhCacheName>> ehcaches;

	static {
		// The expected size only presizes the builder. It does not cap how many classes can be
		// added.
		final ImmutableSet.Builder<Class<? extends EhCacheName>> objectBuilder = ImmutableSet.builderWithExpectedSize(23);
		ehcaches = objectBuilder.add(
						PersonServiceEhCacheName.class,
						PersonExternalIdReadWriteDataServiceImpl.PersonExternalIdServiceEhCacheName.class,
						LanguageServiceImpl.LanguageServiceCacheName.class,
						ThemeReadWriteDataServiceImpl.ThemeEhCacheNames.class,
						ProfileReadWriteDataServiceImpl.ProfileServiceEhCacheName.class,
						HostPropertiesReadDataServiceImpl.HostPropertiesEhCacheName.class,
						EhCacheHeartbeatServiceImpl.EhCacheHeartbeatCache.class,
						AlbumServiceImpl.AlbumServiceCacheName.class,
						AppConfigServiceImpl.AppConfigCacheName.class,
						CalendarFeedReadWriteDataServiceImpl.CalendarFeedServiceEhCacheName.class,
						EntityMemberServiceEhCacheName.class,
						EntityMemberReadWriteDataServiceImpl.EntityMemberEhCacheName.class,
						EntityStatusReadWriteDataServiceImpl.EntityStatusEhCacheName.class,
						EntityTypeAppMappingServiceImpl.EntityTypeAppMappingEhcacheName.class,
						EntityVersionReadWriteDataServiceImpl.EntityVersionEhCacheName.class,
						LikeReadWriteDataServiceImpl.LikeServiceEhCacheName.class,
						MailDesignServiceEhCacheName.class,
						MessageReadWriteDataServiceImpl.MessageServiceEhCacheName.class,
						FriendServiceCacheName.class,
						OAuthClientReadWriteDataServiceImpl.OAuthClientEhCacheName.class,
						OAuthTokenReadWriteDataServiceImpl.OAuthTokenEhCacheName.class,
						UserGroupService.UserGroupEhCacheName.class,
						WorkstreamDataServiceImpl.WorkstreamEhcacheName.class,
						WorkstreamReadDataServiceImpl.WorkstreamReadEhcacheName.class
		).build();
	}

	/**
	 * Spring supplies the three property strings. A non-numeric, non-blank port fails here with
	 * NumberFormatException before any field is set.
	 */
	@Autowired
	public EhcacheClientConfigurationImpl(@Nullable @Value("${ehcache.rmi.host}") final String host, @Nullable @Value("${ehcache.rmi.port}") final String port, @Nonnull @Value("${ehcache.rmi.peers}") final String peers) {
		this(host, parsePort(port), peers, ehcaches);

	}

	/**
	 * Lets tests pass an already parsed port and their own cache classes, while the peer string is
	 * still split the same way as in production.
	 */
	@VisibleForTesting
	EhcacheClientConfigurationImpl(@Nullable final String host, @Nullable final Integer port, final String peers, final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		this(host, port, extractPeers(peers), cacheClasses);
	}


	/**
	 * Every other constructor ends here. Each class in cacheClasses must be an enum.
	 */
	@VisibleForTesting
	EhcacheClientConfigurationImpl(@Nullable final String host, @Nullable final Integer port, @Nonnull final Iterable<String> peers, final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		_port = port;
		// Copied into a set, so repeated peers collapse and later changes to the argument have no
		// effect.
		_peers = ImmutableSet.copyOf(peers);
		// Enum constants are read by reflection once, here, so getCacheNames does no reflection
		// later.
		_cacheNames = build(cacheClasses);
		// A blank host becomes null, so callers have only one "no host" case to test.
		_host = StringUtils.trimToNull(host);
	}

	@CheckForNull
	private static Integer parsePort(final @Nullable String port) {
		// Null, empty and whitespace-only ports all mean "no port". A non-blank value is not
		// trimmed, so " 40001" throws NumberFormatException.
		if (StringUtils.isBlank(port)) {
			return null;
		}
		return Integer.valueOf(port);
	}

	private static Iterable<String> extractPeers(final String peers) {
		// Empty pieces are dropped, but pieces are not trimmed: "a:1,,b:2" gives [a:1, b:2], while
		// "a:1, b:2" keeps " b:2" with its leading space.
		return Splitter.on(',').omitEmptyStrings().split(peers);
	}

	/**
	 * Flattens the classes into one set in iteration order. For example, an enum with A and B
	 * followed by one with C gives {A, B, C}.
	 */
	@Nonnull
	private static ImmutableSet<EhCacheName> build(final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		final ImmutableSet.Builder<EhCacheName> resultBuilder = ImmutableSet.builder();
		// An empty iterable yields an empty set, and then EhcacheClientImpl creates no caches.
		for (final Class<? extends EhCacheName> cacheClass : cacheClasses) {
			// Only enum classes work here. For other classes getEnumConstants returns null and
			// adding fails. Constants repeated across classes collapse in the set.
			resultBuilder.add(cacheClass.getEnumConstants());
		}
		return resultBuilder.build();
	}

	/**
	 * May return null, meaning no port was configured.
	 */
	@Override
	public Integer getPort() {
		return _port;
	}

	/**
	 * The set is immutable, so a caller that needs to remove entries must copy it first, as
	 * getFilteredPeers does.
	 */
	@Override
	public ImmutableSet<String> getPeers() {
		return _peers;
	}

	@Override
	public Iterable<? extends EhCacheName> getCacheNames() {
		return _cacheNames;
	}

	/**
	 * Never returns blank text. For example, "  h1 " was stored as "h1" and "   " as null.
	 */
	@Override
	public String getHost() {
		return _host;
	}

}
