/*
 * Decides which apps a user is offered in the app switcher, and stores the app catalogue and the
 * per-role visibility settings. Reads go through four cache accessors over the DAO: all apps,
 * additional info of external apps, default visibilities, and visibilities per tenant. For a user,
 * default and tenant visibility rows are mapped to roles, checked in one permission request
 * against the user's profile role, reduced to the strongest visibility per app, and joined with
 * the app rows to build core or external configs. Writes diff stored rows against new rows by id,
 * apply deletes, inserts and updates in a transaction, and then invalidate the affected caches.
 */
package de.braretix.onx.appswitcher.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;

import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.integration.persistence.AppConfigDAO;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.model.AppConfigChangedEvent;
import de.braretix.onx.appswitcher.model.DBAdditionalAppInfo;
import de.braretix.onx.appswitcher.model.DBApp;
import de.braretix.onx.appswitcher.model.DBAppVisibility;
import de.braretix.onx.appswitcher.model.DBTenantAppVisibility;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no mutable state of its own beyond its collaborators; every read goes through a cache
 * accessor and every write goes through the DAO followed by cache invalidation.
 */
@ParametersAreNonnullByDefault
@Service
public class AppConfigServiceImpl implements AppConfigService {
	
	private final PermissionRequestConnector _permissionRequestConnector;
	private final AuthorizationContextProvider _authorizationContextProvider;
	private final AppConfigDAO _appConfigDAO;
	/**
	 * Keyed by tenant id, so one tenant's entry can be dropped alone with invalidateKey, as the
	 * tenant write paths do.
	 */
	private final AppVisibilitiesByTenantIdsCacheAccessor _appVisibilitiesByTenantIdCacheAccessor;
	private final DefaultAppVisibilitiesCacheAccessor _defaultAppVisibilitiesCacheAccessor;
	private final AllAdditionalAppInfoCacheAccessor _allAdditionalAppInfoCacheAccessor;
	private final AllAppsCacheAccessor _allAppsCacheAccessor;
	private final TransactionHelper _transactionHelper;
	private final JCEventBus _eventBus;
	
	/**
	 * Names of the four caches that the accessors below register with the shared cache client;
	 * each accessor owns exactly one of them.
	 */
	public enum AppConfigCacheName implements EhCacheName {
		APP_VISIBILITIES_BY_TENANT_ID("appConfig.appVisibilitiesByTenantId"),
		DEFAULT_APP_VISIBILITIES("appConfig.defaultAppVisibilities"),
		ALL_ADDITIONAL_APP_INFO("appConfig.allAdditionalAppInfo"),
		ALL_APPS("appConfig.allApps");
		
		private final String _cacheName;
		
		AppConfigCacheName(@Nonnull String cacheName) {
			_cacheName = cacheName;
		}

		@Override
		public String getCacheName() {
			return _cacheName;
		}
	}
	
	/**
	 * Caches tenant visibility rows as one list per tenant id. Rows loaded from the DAO for a set
	 * of tenant ids are assigned back to their tenant through objectToKey, and keyToString gives
	 * the tenant's cache key.
	 */
	@ParametersAreNonnullByDefault
	private static class AppVisibilitiesByTenantIdsCacheAccessor extends AbstractListMultiMapCacheAccessor<AppConfigCacheName, TenantId, DBTenantAppVisibility> {
		private final AppConfigDAO _dao;
		
		protected AppVisibilitiesByTenantIdsCacheAccessor(CacheClient<? super AppConfigCacheName> cache, AppConfigDAO dao) {
			super(cache, AppConfigCacheName.APP_VISIBILITIES_BY_TENANT_ID);
			_dao = dao;
		}

		@Override
		protected Iterable<? extends DBTenantAppVisibility> getListFromDatabase(Set<? extends TenantId> tenantIds) {
			return _dao.getTenantAppVisibilitiesByTenantIds(tenantIds);
		}

		@Override
		protected String keyToString(TenantId key) {
			return key.asString();
		}

		@Override
		protected TenantId objectToKey(DBTenantAppVisibility dbResult) {
			return dbResult.getTenantId();
		}
		
	}
	
	/**
	 * Caches one map of every app's additional info, keyed by app id. The Optional<Void> key
	 * carries no value: each caller passes Optional.empty(), so there is a single entry, and
	 * keyToString returns the same constant for it.
	 */
	@ParametersAreNonnullByDefault
	private static class AllAdditionalAppInfoCacheAccessor extends AbstractSingleLoadingCacheAccessor<AppConfigCacheName, Optional<Void>, ImmutableMap<AppId, DBAdditionalAppInfo>> {
		private final AppConfigDAO _dao;
		
		protected AllAdditionalAppInfoCacheAccessor(CacheClient<? super AppConfigCacheName> cache, AppConfigDAO dao) {
			super(cache, AppConfigCacheName.ALL_ADDITIONAL_APP_INFO);
			_dao = dao;
		}

		@Override
		protected ImmutableMap<AppId, DBAdditionalAppInfo> getFromDatabaseSingle(Optional<Void> input) {
			// toImmutableMap throws IllegalArgumentException if two rows share an app id, so the
			// loaded data must hold at most one info row per app.
			return _dao.getAllAdditionalAppInfo().stream()
					.collect(ImmutableMap.toImmutableMap(DBAdditionalAppInfo::getAppId, Function.identity()));
		}

		@Override
		protected String keyToString(Optional<Void> key) {
			return "";
		}
	}
	
	/**
	 * Caches the full list of app rows as one entry, which is read back through getAllApps.
	 */
	private static class AllAppsCacheAccessor extends AbstractSingleLoadingCacheAccessor<AppConfigCacheName, Optional<Void>, ImmutableList<DBApp>> {
		private final AppConfigDAO _dao;
		
		protected AllAppsCacheAccessor(CacheClient<? super AppConfigCacheName> cache, AppConfigDAO dao) {
			super(cache, AppConfigCacheName.ALL_APPS);
			_dao = dao;
		}

		@Override
		protected ImmutableList<DBApp> getFromDatabaseSingle(Optional<Void> input) {
			return _dao.getAllApps();
		}

		@Override
		protected String keyToString(Optional<Void> key) {
			return "";
		}
	}

	/**
	 * Caches the tenant-independent visibility rows of all roles as one entry; filtering by role
	 * happens in memory afterwards.
	 */
	@ParametersAreNonnullByDefault
	private static class DefaultAppVisibilitiesCacheAccessor extends AbstractSingleLoadingCacheAccessor<AppConfigCacheName, Optional<Void>, ImmutableList<DBAppVisibility>> {
		private final AppConfigDAO _dao;
		
		protected DefaultAppVisibilitiesCacheAccessor(CacheClient<? super AppConfigCacheName> cache, AppConfigDAO dao) {
			super(cache, AppConfigCacheName.DEFAULT_APP_VISIBILITIES);
			_dao = dao;
		}

		@Override
		protected ImmutableList<DBAppVisibility> getFromDatabaseSingle(Optional<Void> input) {
			return _dao.getAllDefaultAppVisibilities();
		}

		@Override
		protected String keyToString(Optional<Void> key) {
			return "";
		}
	}

	/**
	 * All four accessors share the one cache client and the DAO. A write through _appConfigDAO
	 * only reaches readers after the matching accessor is invalidated.
	 */
	@Autowired
	public AppConfigServiceImpl(EhcacheClient cacheClient, AppConfigDAO appConfigDAO, PermissionRequestConnector permissionRequestConnector, AuthorizationContextProvider authorizationContextProvider, TransactionHelper transactionHelper, JCEventBus eventBus) {
		_appConfigDAO = appConfigDAO;
		_permissionRequestConnector = permissionRequestConnector;
		_authorizationContextProvider = authorizationContextProvider;
		_appVisibilitiesByTenantIdCacheAccessor = new AppVisibilitiesByTenantIdsCacheAccessor(cacheClient, _appConfigDAO);
		_defaultAppVisibilitiesCacheAccessor = new DefaultAppVisibilitiesCacheAccessor(cacheClient, _appConfigDAO);
		_allAdditionalAppInfoCacheAccessor = new AllAdditionalAppInfoCacheAccessor(cacheClient, _appConfigDAO);
		_allAppsCacheAccessor = new AllAppsCacheAccessor(cacheClient, _appConfigDAO);
		_transactionHelper = transactionHelper;
		_eventBus = eventBus;
	}

	@Override
	public ImmutableList<AppId> getAvailableAppIds(PersonId personId) {
		// Resolves the person's authorization context first and then delegates, so both overloads
		// give the same result for the same user.
		return getAvailableAppIds(_authorizationContextProvider.getAuthorizationContextForUser(personId));
	}
	
	@Override
	public ImmutableList<AppId> getAvailableAppIds(AuthorizationContext authCtx) {
		// Rebuilds each id in the shared AppId type from the raw id of the config's app-model id.
		// The order follows getAvailableAppConfigs.
		return getAvailableAppConfigs(authCtx).stream()
				.map(userAppConfig -> new AppId(userAppConfig.getAppId().getId()))
				.collect(ImmutableList.toImmutableList());
	}
	
	@Override
	public ImmutableList<UserAppConfig> getAvailableAppConfigs(AuthorizationContext authCtx) {
		// The result keeps the order of the all-apps list. It contains only apps that have an
		// available visibility and can be turned into a config.
		ImmutableList<DBApp> allApps = getAllApps();
		// No duplicate key can occur here, because getAvailableAppVisibilities returns at most one
		// visibility, the strongest, per app id.
		ImmutableMap<AppId, DBAppVisibility> availableAppVisibilities = getAvailableAppVisibilities(authCtx).stream()
				.collect(ImmutableMap.toImmutableMap(DBAppVisibility::getAppId, Function.identity()));
		ImmutableMap<AppId, DBAdditionalAppInfo> allAdditionalAppInfo = getAllAdditionalAppInfo();
		// Apps the mapper rejects come back as null and are filtered out.
		return allApps.stream()
				.map(toJustAppConfiguration(availableAppVisibilities, allAdditionalAppInfo, authCtx))
				.filter(Objects::nonNull)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Builds the per-app mapper; a null result means the app is not offered. A core app needs a
	 * known CoreApp and a matching permission-client entry. Any other app needs additional info,
	 * which turns it into an external app config.
	 */
	@Nonnull
	private Function<DBApp, UserAppConfig> toJustAppConfiguration(ImmutableMap<AppId, DBAppVisibility> availableAppVisibilities, ImmutableMap<AppId, DBAdditionalAppInfo> allAdditionalAppInfos, AuthorizationContext authCtx) {
		return app -> {
			
			Optional<TenantId> optionalTenantId = authCtx.getOptionalTenantId();
			// Without a tenant only the admin app is offered
			if (optionalTenantId.isEmpty() && !CoreApp.ADMIN.getAppId().equals(app.getId())) {
				return null;
			}

			// Apps with no visibility unlocked by the user's roles are dropped here.
			DBAppVisibility appVisibility = availableAppVisibilities.get(app.getId());
			if (appVisibility == null) {
				return null;
			}
			
			if (app.isCoreApp()) {
				// A row flagged as core whose id matches no CoreApp is dropped instead of failing.
				CoreApp coreApp = CoreApp.byAppId(app.getId());
				if (coreApp == null) {
					return null;
				}
				// The permission client knows the core apps by the same simple name; apps it does
				// not know are dropped like unknown ids. Their colours come from the theme.
				de.braretix.permission.client.model.CoreApp permissionCoreApp = Stream.of(de.braretix.permission.client.model.CoreApp.values())
						.filter(c -> c.getSimpleName().equals(coreApp.getSimpleName())).findFirst().orElse(null);
				if (permissionCoreApp == null) {
					return null;
				}
				// The logo URL is derived from the permission client's short id for the core app.
				return new UserCoreAppConfig(permissionCoreApp, app.getName(), appVisibility.getVisibility(),
						new de.braretix.onx.app.model.AppId(app.getId().getId()), app.getDefaultOrder(), null,
						ImageUrlUtil.getAppSwitcherLogoUrl(permissionCoreApp.asShortId()), null, null);
			}
			
			// Looked up by the visibility's app id, which equals app.getId() because the
			// visibility was found under that key.
			DBAdditionalAppInfo additionalAppInfo = allAdditionalAppInfos.get(appVisibility.getAppId());
			if (additionalAppInfo != null) {
				// The icon is a storage server file, not a drive document, so it is passed as URL;
				// these apps are offered to every client.
				return new UserExternalAppConfig(new de.braretix.onx.app.model.AppId(app.getId().getId()), app.getName(), additionalAppInfo.getUrl(), additionalAppInfo.getColor(), null, additionalAppInfo.isIframeApp(), additionalAppInfo.isOpenInSameTab(), appVisibility.getVisibility(),
						app.getDefaultOrder(), ImageUrlUtil.getCustomAppSwitcherLogoUrl(additionalAppInfo.getIcon()), ImmutableSet.copyOf(ExternalAppConfigClient.values()));
			}
			// A non-core app without an additional info row is not offered.
			return null;
		};
	}
	
	/**
	 * Returns one visibility per app the user may see. Default and tenant rows are paired with the
	 * role each one requires, and the distinct roles are checked in a single permission request.
	 * Rows whose role failed are dropped, and the rest are grouped by app and reduced to their
	 * strongest visibility.
	 */
	@Nonnull
	private ImmutableList<DBAppVisibility> getAvailableAppVisibilities(AuthorizationContext authCtx) {
		Optional<TenantId> tenantId = authCtx.getOptionalTenantId();
		ImmutableList<DBAppVisibility> defaultAppsVisibilities = getDefaultAppVisibilities();
		// Without a tenant, only the default rows count.
		ImmutableList<DBTenantAppVisibility> tenantAppsVisibility = tenantId
				.map(this::getTenantAppVisibilities)
				.orElse(ImmutableList.of());
		// Replaces the TENANT_MANAGER placeholder: the manage role of the tenant, or superadmin
		// when there is no tenant.
		Role tenantManagerRole = tenantId
				.map(t -> Role.manage(t.asString()))
				.orElse(Role.SUPERADMIN);
		// The keys are the visibility rows themselves, so two equal rows would make toImmutableMap
		// throw. Several rows may map to the same role.
		ImmutableMap<DBAppVisibility, Role> visibilitiesToRole = Stream.concat(defaultAppsVisibilities.stream(), tenantAppsVisibility.stream())
				.collect(ImmutableMap.toImmutableMap(Function.identity(), visibility -> convertVisibilityToRole(visibility, tenantManagerRole)));
		// Deduplicated so that each role is asked about only once.
		ImmutableSet<Role> appRoles = ImmutableSet.copyOf(visibilitiesToRole.values());
		ImmutableSet<Role> appRolesFilteredByUserRoles = filterByUserRoles(appRoles, authCtx.getUserId());
		Map<AppId, List<DBAppVisibility>> availableAppVisibilities = visibilitiesToRole.entrySet().stream()
				.filter(entry -> appRolesFilteredByUserRoles.contains(entry.getValue()))
				.map(Map.Entry::getKey)
				.collect(Collectors.groupingBy(DBAppVisibility::getAppId));
		// Example: if the user holds the roles of both of app A's rows, with visibility ordinals 1
		// and 2, the group for A keeps the row with ordinal 2.
		return availableAppVisibilities.values().stream()
				.map(this::getStrongestVisibility)
				.filter(Objects::nonNull)
				.collect(ImmutableList.toImmutableList());
	}

	@Nonnull
	private Role convertVisibilityToRole(DBAppVisibility visibility, Role tenantManagerRole) {
		// Every stored role string except the TENANT_MANAGER placeholder is taken literally as a
		// role name.
		return visibility.getVisibleForRole().equals("TENANT_MANAGER") ? tenantManagerRole : Role.create(visibility.getVisibleForRole());
	}

	@Nonnull
	private ImmutableSet<Role> filterByUserRoles(ImmutableSet<Role> roles, PersonId personId) {
		// The user is represented by their profile role, and all candidate roles are tested
		// against it in one call.
		Role userRole = Role.profileRole(personId.getId());
		return _permissionRequestConnector.hasRoles(roles, ImmutableSet.of(userRole)).entrySet().stream()
				.filter(e -> e.getValue() == AuthorizationResult.OK)
				.map(Map.Entry::getKey)
				.collect(ImmutableSet.toImmutableSet());
	}
	
	/**
	 * Picks the visibility whose InitialVisibility has the highest ordinal. On a tie the earlier
	 * row stays, because the reducer only switches when the left ordinal is strictly smaller.
	 * Example: ordinals 1, 2, 2 yield the first row with ordinal 2. An empty list gives null.
	 */
	@CheckForNull
	private DBAppVisibility getStrongestVisibility(List<DBAppVisibility> appVisibilities) {
		if (appVisibilities.isEmpty()) {
			return null;
		}
		return appVisibilities.stream()
				.filter(Objects::nonNull)
				.reduce(appVisibilities.get(0), (a, b) -> a.getVisibility().ordinal() < b.getVisibility().ordinal() ? b : a);
	}

	@Nonnull
	private ImmutableList<DBTenantAppVisibility> getTenantAppVisibilities(TenantId tenantId) {
		// A missing cache entry becomes an empty list, so callers never see null. The other cache
		// getters below use the same fallback.
		return MoreObjects.firstNonNull(_appVisibilitiesByTenantIdCacheAccessor.getSingle(tenantId), ImmutableList.of());
	}

	@Nonnull
	private ImmutableList<DBTenantAppVisibility> getTenantAppVisibilitiesByRoles(TenantId tenantId, Role role) {
		// Matches the role's string form against the stored role string exactly.
		return getTenantAppVisibilities(tenantId).stream().filter(visibility -> role.asString().equals(visibility.getVisibleForRole())).collect(ImmutableList.toImmutableList());
	}

	@Nonnull
	private ImmutableMap<AppId, DBAdditionalAppInfo> getAllAdditionalAppInfo() {
		return MoreObjects.firstNonNull(_allAdditionalAppInfoCacheAccessor.getSingle(Optional.empty()), ImmutableMap.of());
	}
	
	@Nonnull
	private ImmutableList<DBAppVisibility> getDefaultAppVisibilities() {
		return MoreObjects.firstNonNull(_defaultAppVisibilitiesCacheAccessor.getSingle(Optional.empty()), ImmutableList.of());
	}

	@Nonnull
	private ImmutableList<DBAppVisibility> getDefaultAppVisibilitiesByRoles(Role role) {
		// Uses the same exact string match as the tenant variant, over the default rows.
		return getDefaultAppVisibilities().stream().filter(visibility -> role.asString().equals(visibility.getVisibleForRole())).collect(ImmutableList.toImmutableList());
	}

	
	@Nonnull
	private ImmutableList<DBApp> getAllApps() {
		return MoreObjects.firstNonNull(_allAppsCacheAccessor.getSingle(Optional.empty()), ImmutableList.of());
	}
	
	/**
	 * Result of comparing stored rows with new rows: the rows to delete, to insert and to update.
	 * The delete set is unordered; the insert and update lists keep the order of the new data.
	 */
	private static class DBChanges<DBType> {
		private final Set<DBType> _dataToDelete = new HashSet<>();
		private final List<DBType> _dataToInsert = new ArrayList<>();
		private final List<DBType> _dataToUpdate = new ArrayList<>();
	}

	/**
	 * Replaces the whole app catalogue. Each config's list position becomes its default order, so
	 * [A, B, C] stores A with 0, B with 1 and C with 2. Apps and additional info are diffed
	 * separately by app id, so apps left out of the list are deleted.
	 */
	@Override
	public void setAllAppConfigs(ImmutableList<AppConfig> newAppConfigs) {
		ImmutableList<DBApp> currentApps = getAllApps();
		List<DBApp> newApps = new ArrayList<>(newAppConfigs.size());
		ImmutableCollection<DBAdditionalAppInfo> currentAdditionalAppInfo = getAllAdditionalAppInfo().values();
		List<DBAdditionalAppInfo> newAdditionalAppInfo = new ArrayList<>(newAppConfigs.size());
		for (int defaultOrder = 0; defaultOrder < newAppConfigs.size(); defaultOrder++) {
			AppConfig appConfig = newAppConfigs.get(defaultOrder);
			newApps.add(DBApp.fromAppConfig(appConfig, defaultOrder));
			// Only configs for which fromAppConfig returns info get an additional info row. For
			// the other configs, any existing info row ends up in the delete set.
			DBAdditionalAppInfo dbAdditionalAppInfo = DBAdditionalAppInfo.fromAppConfig(appConfig);
			if (dbAdditionalAppInfo != null) {
				newAdditionalAppInfo.add(dbAdditionalAppInfo);
			}
		}
		DBChanges<DBApp> appChanges = getChanges(currentApps, newApps, DBApp::getId);
		DBChanges<DBAdditionalAppInfo> additionalAppInfoChanges = getChanges(currentAdditionalAppInfo, newAdditionalAppInfo, DBAdditionalAppInfo::getAppId);
		executeAllDBAppAndDBAdditionalAppInfoChanges(appChanges, additionalAppInfoChanges);
	}

	/**
	 * The ids to delete are gathered before the transaction starts. Inside it, each table is
	 * handled in the order delete, then insert, then update.
	 */
	private void executeAllDBAppAndDBAdditionalAppInfoChanges(DBChanges<DBApp> appChanges, DBChanges<DBAdditionalAppInfo> additionalAppInfoChanges) {
		ImmutableSet<AppId> appIdsToDelete = appChanges._dataToDelete.stream().map(DBApp::getId).collect(ImmutableSet.toImmutableSet());
		ImmutableSet<AppId> additionalInfoAppIdsToDelete = additionalAppInfoChanges._dataToDelete.stream().map(DBAdditionalAppInfo::getAppId).collect(ImmutableSet.toImmutableSet());
		_transactionHelper.doInTransactionWithoutResult(transactionStatus -> {
			_appConfigDAO.deleteAppsByIds(appIdsToDelete);
			appChanges._dataToInsert.forEach(_appConfigDAO::insertApp);
			appChanges._dataToUpdate.forEach(_appConfigDAO::updateApp);
			_appConfigDAO.deleteAdditionalAppInfoByAppIds(additionalInfoAppIdsToDelete);
			additionalAppInfoChanges._dataToInsert.forEach(_appConfigDAO::insertAdditionalAppInfo);
			additionalAppInfoChanges._dataToUpdate.forEach(_appConfigDAO::updateAdditionalAppInfo);
		});
		// The caches are cleared after the transaction. All four are cleared, including both
		// visibility caches, although only app and info rows were written.
		_allAppsCacheAccessor.invalidateAll();
		_allAdditionalAppInfoCacheAccessor.invalidateAll();
		_defaultAppVisibilitiesCacheAccessor.invalidateAll();
		_appVisibilitiesByTenantIdCacheAccessor.invalidateAll();
		// Posted after the caches are cleared, so a listener that reads through this service loads
		// fresh rows.
		_eventBus.post(AppConfigChangedEvent.INSTANCE);
	}

	/**
	 * Collects every unknown id before throwing, so the message names all of them at once, e.g.
	 * [x, y]. An empty set passes.
	 */
	private void checkAppIdsExist(Set<AppId> appIdsToCheck) throws IllegalArgumentException {
		ImmutableSet<AppId> existingAppIds = getAllApps().stream().map(DBApp::getId).collect(ImmutableSet.toImmutableSet());
		ImmutableList<AppId> invalidAppIds = appIdsToCheck.stream().filter(Predicates.not(existingAppIds::contains)).collect(ImmutableList.toImmutableList());
		if (!invalidAppIds.isEmpty()) {
			throw new IllegalArgumentException("Apps with ids [" + Joiner.on(", ").join(invalidAppIds) + "] does not exists");
		}
	}

	@Override
	public void setInitialAppVisibilityConfigsForRoleAndTenant(Role role, TenantId tenantId, ImmutableMap<AppId, InitialVisibility> appVisibilities) throws IllegalArgumentException {
		// Validation runs before any write, so an unknown id leaves the stored visibilities
		// unchanged.
		checkAppIdsExist(appVisibilities.keySet());
		// A null tenant selects the default visibilities.
		if (tenantId == null) {
			setDefaultAppVisibilityForRole(role, appVisibilities);			
		} else {
			setTenantAppVisibilityForRole(role, tenantId, appVisibilities);
		}
	}

	/**
	 * Replaces this role's rows for one tenant. Rows of other roles are never in the current list,
	 * so the diff cannot touch them.
	 */
	private void setTenantAppVisibilityForRole(Role role, TenantId tenantId, ImmutableMap<AppId, InitialVisibility> appVisibilities) throws IllegalArgumentException {
		ImmutableList<DBTenantAppVisibility> currentAppVisibilities = getTenantAppVisibilitiesByRoles(tenantId, role);
		String roleAsString = role.asString();
		ImmutableList<DBTenantAppVisibility> newAppVisibilities = appVisibilities.entrySet().stream()
				.map(entry -> new DBTenantAppVisibility(entry.getKey(), tenantId, roleAsString, entry.getValue()))
				.collect(ImmutableList.toImmutableList());
		// Rows are compared by app id within the role, so an app missing from the map loses its
		// row for this role.
		DBChanges<DBTenantAppVisibility> changes = getChanges(currentAppVisibilities, newAppVisibilities, DBAppVisibility::getAppId);
		_transactionHelper.doInTransactionWithoutResult(transactionStatus -> {
			_appConfigDAO.deleteTenantAppVisibilities(changes._dataToDelete);
			changes._dataToInsert.forEach(_appConfigDAO::insertTenantAppVisibility);
			changes._dataToUpdate.forEach(_appConfigDAO::updateTenantAppVisibility);
		});
		// Only this tenant's cache entry is dropped; other tenants' entries stay.
		_appVisibilitiesByTenantIdCacheAccessor.invalidateKey(tenantId);
	}

	/**
	 * Replaces one role's default rows. The DAO deletes default rows by app id only, which removes
	 * every role's rows for those apps.
	 */
	private void setDefaultAppVisibilityForRole(Role role, ImmutableMap<AppId, InitialVisibility> newAppVisibilities) {
		ImmutableList<DBAppVisibility> currentAppVisibilities = getDefaultAppVisibilitiesByRoles(role);
		String stringRole = role.asString();
		ImmutableList<DBAppVisibility> newDBAppVisibilities = newAppVisibilities.entrySet().stream()
				.map(entry -> new DBAppVisibility(entry.getKey(), stringRole, entry.getValue()))
				.collect(ImmutableList.toImmutableList());
		DBChanges<DBAppVisibility> changes = getChanges(currentAppVisibilities, newDBAppVisibilities, DBAppVisibility::getAppId);
		_transactionHelper.doInTransactionWithoutResult(transactionStatus -> {
			// These are the ids of apps whose row for this role is dropped.
			ImmutableSet<AppId> toDeletedAppIds = changes._dataToDelete.stream()
					.map(DBAppVisibility::getAppId)
					.collect(ImmutableSet.toImmutableSet());
			// Rows of other roles for the same apps are read before the delete and written back.
			ImmutableList<DBAppVisibility> otherRolesVisibilities = getDefaultAppVisibilities().stream()
					.filter(visibility -> toDeletedAppIds.contains(visibility.getAppId()) && !stringRole.equals(visibility.getVisibleForRole()))
					.collect(ImmutableList.toImmutableList());
			_appConfigDAO.deleteDefaultAppVisibilitiesByAppIds(toDeletedAppIds);
			otherRolesVisibilities.forEach(_appConfigDAO::insertDefaultAppVisibility);
			changes._dataToInsert.forEach(_appConfigDAO::insertDefaultAppVisibility);
			changes._dataToUpdate.forEach(_appConfigDAO::updateDefaultAppVisibility);
		});
		// All default rows share one cache entry, so the whole cache is cleared.
		_defaultAppVisibilitiesCacheAccessor.invalidateAll();
	}

	/**
	 * Diffs by id. A new row with an unknown id is an insert. A row with a known id that is not
	 * equal to the stored one is an update. Equal rows are left alone. Stored rows whose id never
	 * appears in the new data are deletes. Example: stored {a1, b2} and new {b3, c4} give update
	 * b3, insert c4 and delete a1.
	 */
	@Nonnull
	private <T, ID> DBChanges<T> getChanges(Collection<T> currentData, Collection<T> newData, Function<T, ID> getIdFunction) {
		DBChanges<T> changes = new DBChanges<>();
		// Collectors.toMap throws IllegalStateException if two stored rows share an id, so the
		// current data must be unique per id.
		Map<ID, T> idToCurrentData = currentData.stream()
				.collect(Collectors.toMap(getIdFunction, Function.identity()));
		for (T newValue : newData) {
			ID id = getIdFunction.apply(newValue);
			T currentDBValue = idToCurrentData.get(id);
			if (currentDBValue == null) {
				changes._dataToInsert.add(newValue);
			} else if (!currentDBValue.equals(newValue)) {
				changes._dataToUpdate.add(newValue);
			}
			// Removing the id marks the stored row as kept. A second new row with the same id then
			// finds no match and is queued as an insert.
			idToCurrentData.remove(id);
		}
		// What remains are stored rows with no new counterpart.
		changes._dataToDelete.addAll(idToCurrentData.values());
		return changes;
	}

	@Override
	public ImmutableList<AppConfig> getAllAppConfigs() {
		ImmutableList<DBApp> allDBApps = getAllApps();
		ImmutableMap<AppId, DBAdditionalAppInfo> allAdditionalAppInfo = getAllAdditionalAppInfo();
		// Apps without an additional info row pass null as the second argument.
		return allDBApps.stream()
				.map(dbApp -> AppConfig.fromDBModels(dbApp, allAdditionalAppInfo.get(dbApp.getId())))
				.collect(ImmutableList.toImmutableList());
	}

	@Override
	public ImmutableTable<Role, AppId, InitialVisibility> getInitialAppVisibilityConfigsByTenant(TenantId tenantId) {
		// A null tenant reads the default rows; otherwise all of the tenant's rows, for every
		// role, are read.
		ImmutableList<? extends DBAppVisibility> appVisibilities = tenantId == null 
				? getDefaultAppVisibilities()
				: getTenantAppVisibilities(tenantId);
		// Role names are taken as stored, with no placeholder resolution. toImmutableTable throws
		// if one role has two rows for the same app.
		return appVisibilities.stream().collect(ImmutableTable.toImmutableTable(
				appVisibility -> Role.create(appVisibility.getVisibleForRole()),
				DBAppVisibility::getAppId,
				DBAppVisibility::getVisibility));
	}

	@Override
	public void setInitialAppVisibilityConfigsByTenant(TenantId tenantId, ImmutableTable<Role, AppId, InitialVisibility> newAppVisibilitiesByRoles) {
		// The current roles are read first so that roles missing from the new table are still
		// visited.
		ImmutableTable<Role, AppId, InitialVisibility> currentConfigs = getInitialAppVisibilityConfigsByTenant(tenantId);
		// For a role absent from the new table, row(role) is an empty map, so all of that role's
		// stored rows are deleted.
		Sets.SetView<Role> rolesToModify = Sets.union(currentConfigs.rowKeySet(), newAppVisibilitiesByRoles.rowKeySet());
		_transactionHelper.doInTransactionWithoutResult(transactionStatus -> {
			for (Role role : rolesToModify) {
					// Each call validates its app ids and throws IllegalArgumentException for an
					// unknown id.
					setInitialAppVisibilityConfigsForRoleAndTenant(role, tenantId, newAppVisibilitiesByRoles.row(role));
			}
		});
		// Invalidates again after the outer transaction, on top of the invalidation the per-role
		// writes already did.
		if (tenantId == null) {
			_defaultAppVisibilitiesCacheAccessor.invalidateAll();
		} else {
			_appVisibilitiesByTenantIdCacheAccessor.invalidateKey(tenantId);
		}
	}
}
