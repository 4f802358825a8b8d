/*
 * Computes the ordered set of search filter types that a user may see. A visitor keeps or drops
 * the active types configured in Settings by checking activated entity types and the user's
 * available apps. DOCUMENTS, the types of the user's available core apps and all activated entity
 * types are then appended. Entity activation comes from EntityConfigService and app availability
 * from AppConfigService, and both are asked again on each call.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FilterConfigurationImpl implements ServerEventHandler, FilterConfiguration
{
	private final Settings _settings;
	private final EntityConfigService _entityConfigService;

	/**
	 * Field-injected, so the public constructor leaves it null until Spring sets it; the app
	 * lookup and the visitor both depend on it.
	 */
	@Autowired
	private AppConfigService _appConfigService;

	@Autowired
	public FilterConfigurationImpl(final Settings settings, final EntityConfigService entityConfigService)
	{
		_settings = settings;
		_entityConfigService = entityConfigService;
	}

	/**
	 * for testing only
	 */
	@VisibleForTesting
	protected FilterConfigurationImpl(final Settings settings, final EntityConfigService entityConfigService, final AppConfigService appConfigService)
	{
		_settings = settings;
		_entityConfigService = entityConfigService;
		_appConfigService = appConfigService;
	}

	@Override
	public ImmutableSet<FilterType> getOrderedFilterTypes(final AuthorizationCheckContextWithUserId authCtx)
	{
		// Collecting into a List keeps the order of the activated entity types. In the resulting
		// ImmutableSet, a type keeps the position of its first occurrence: active setting types
		// come first, then DOCUMENTS, then app types, then entity types.
		final Iterable<FilterType> allActiveEntityTypes = _entityConfigService.getOrderedActivatedEntityTypes().stream()
			.map(FilterTypes.GET_BY_TYPE)
			.collect(Collectors.toList());

		// @formatter:off
		return FluentIterable
			.from(getActiveFilterTypes(authCtx))
			.append(StaticFilterType.DOCUMENTS)
			.append(getAppSpecificFilterTypes(authCtx))
			.append(allActiveEntityTypes)
			.toSet();
		// @formatter:on
	}

	@Nonnull
	private ImmutableSet<FilterType> getActiveFilterTypes(final AuthorizationCheckContextWithUserId authx)
	{
		// A new visitor is made per call, so its cached app list never outlives one request;
		// Iterables.filter is lazy, and the copy runs the visitor once over each settings type.
		return ImmutableSet.copyOf(
			Iterables.filter(_settings.getActiveFilterTypes(), new ActiveFilterTypeVissitor(authx))
		);
	}

	/**
	 * Maps each core app to the filter types it adds; an available app missing from this map, or a
	 * config that is not a UserCoreAppConfig, adds nothing.
	 */
	private ImmutableSet<FilterType> getAppSpecificFilterTypes(final AuthorizationCheckContextWithUserId authCtx)
	{
		final HashMap<AppId, Set<FilterType>> appToFilterTypeMap = Maps.newHashMap();

		appToFilterTypeMap.put(CoreApp.NEWS.getAppId(), Set.of(StaticFilterType.NEWS_CHANNELS, StaticFilterType.NEWS_POSTS));
		appToFilterTypeMap.put(CoreApp.CONVERSATIONS.getAppId(), Set.of(StaticFilterType.CHATS));
		appToFilterTypeMap.put(CoreApp.WIKI.getAppId(), Set.of(StaticFilterType.WIKI_WIKIS, StaticFilterType.WIKI_CHAPTERS, StaticFilterType.WIKI_ARTICLES));
		appToFilterTypeMap.put(CoreApp.PEOPLE.getAppId(), Set.of(StaticFilterType.PROFILES));

		// Example: if NEWS and PEOPLE are available, the union is NEWS_CHANNELS, NEWS_POSTS and
		// PROFILES. Sets.union builds views, which the final collect copies; Set.of has no fixed
		// iteration order, so the order among these types is not fixed either. With no matching
		// apps the result is empty.
		return _appConfigService.getAvailableAppConfigs(authCtx)
			.stream()
			.filter(a -> a instanceof UserCoreAppConfig)
			.map(a -> ((UserCoreAppConfig) a).getApp().getAppId())
			.map(appToFilterTypeMap::get)
			.filter(Predicate.not(Objects::isNull))
			.reduce(Set.of(), Sets::union)
			.stream()
			.collect(ImmutableSet.toImmutableSet());
	}

	private final class ActiveFilterTypeVissitor extends FilterTypeVisitor.FilterTypeVisitorPredicate
	{
		private final AuthorizationCheckContextWithUserId _authCtx;
		/**
		 * Loaded by visitApp on the first app-related visit and reused for the rest of this
		 * visitor's life; it stays null if no such type is visited.
		 */
		private ImmutableList<AppId> _availableApps;

		private ActiveFilterTypeVissitor(final AuthorizationCheckContextWithUserId authCtx)
		{
			_authCtx = authCtx;
		}

		private Boolean visitApp(final CoreApp app)
		{
			if (_availableApps == null)
			{
				_availableApps = _appConfigService.getAvailableAppIds(_authCtx);
			}

			return _availableApps.stream().anyMatch(app.getAppId()::equals);
		}

		/**
		 * Types without a specific rule here are always kept.
		 */
		@Override
		public Boolean visitDefault()
		{
			return Boolean.TRUE;
		}

		/**
		 * An entity type is kept only while it is activated; the activated list is fetched again
		 * on each call.
		 */
		@Override
		public Boolean visitEntity(final EntityType entityType)
		{
			return _entityConfigService.getOrderedActivatedEntityTypes().contains(entityType);
		}

		/**
		 * Both news types depend on the NEWS app, the three wiki types on WIKI, and chats on
		 * CONVERSATIONS.
		 */
		@Override
		public Boolean visitNewsChannels()
		{
			return visitApp(CoreApp.NEWS);
		}

		@Override
		public Boolean visitNewsPosts()
		{
			return visitApp(CoreApp.NEWS);
		}

		@Override
		public Boolean visitWiki()
		{
			return visitApp(CoreApp.WIKI);
		}

		@Override
		public Boolean visitChapter()
		{
			return visitApp(CoreApp.WIKI);
		}

		@Override
		public Boolean visitArticle()
		{
			return visitApp(CoreApp.WIKI);
		}

		@Override
		public Boolean visitChats()
		{
			return visitApp(CoreApp.CONVERSATIONS);
		}
	}
}
