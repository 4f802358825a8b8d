/*
 * Builds the paged layout of app ids shown on a user's home screen and normalizes layouts before
 * they are stored. Both reading and saving go through createHomeScreenConfiguration. It either
 * falls back to a default layout of all non-invisible apps, or it takes the user's pages, drops
 * apps that are no longer available, pushes overflow onward so no page exceeds its limit, and
 * appends forced apps the user has not placed. The first page holds at most eight apps and every
 * later page at most twelve; the balancing, merging and default steps all share these limits.
 */
package de.braretix.api.context.business.impl;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import de.braretix.api.context.business.HomeScreenService;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AvailableAppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomeScreenServiceImpl implements HomeScreenService {

    /**
     * The page capacities are used by balancing, by the default layout and by forced-app merging
     * alike, so changing either value shifts where every later app lands.
     */
    private static final int MAX_APPS_ON_FIRST_PAGE = 8;
    private static final int MAX_APPS_ON_OTHER_PAGES = 12;

    private final PersonSettingService _personSettingsService;
    private final AvailableAppConfigService _appConfigService;

    @Autowired
    public HomeScreenServiceImpl(
            final PersonSettingService personSettingsService,
            final AvailableAppConfigService appConfigService) {
        _personSettingsService = personSettingsService;
        _appConfigService = appConfigService;
    }

    @Override
    public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
            final AuthorizationContext authContext,
            final ExternalAppConfigClient client) {
        final PersonId personId = authContext.getUserId();
        final Optional<TenantId> tenantId = authContext.getOptionalTenantId();

        // The requesting client goes both to this lookup and to the forced-app check, so
        // availability and forced apps are computed for the same client.
        final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs(
                authContext, client
        );

        // Stored pages are looked up only when a tenant is known. Without one the list stays
        // empty, and because allMatch over no pages is true, the caller gets the default layout.
        ImmutableList<ImmutableList<AppId>> homeScreenApps = ImmutableList.of();
        if (tenantId.isPresent()) {
            homeScreenApps = _personSettingsService.getHomeScreenApps(personId, tenantId.get());
        }

        return createHomeScreenConfiguration(homeScreenApps, allAvailableApps, client);
    }

    @Override
    public void setHomeScreenApps(
            final AuthorizationContext authContext, final ImmutableList<ImmutableList<AppId>> homeScreenApps) {
        // The layout is normalized against the apps available to this user before saving, so
        // unavailable ids are dropped and missing forced apps are written into the stored copy.
        final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs(authContext);

        // DESKTOP is passed as the client, so external apps that count as forced only for being
        // mobile-only are not treated as forced when saving. An all-empty layout saved here is
        // stored as the default layout.
        final ImmutableList<ImmutableList<AppId>> newHomeScreenAppConfiguration = createHomeScreenConfiguration(
                homeScreenApps, allAvailableApps, ExternalAppConfigClient.DESKTOP
        );

        _personSettingsService.setHomeScreenApps(
                authContext.getUserId(), newHomeScreenAppConfiguration, authContext.getTenantId()
        );
    }

    @Override
    public void deleteHomeScreenApps(final AuthorizationContext authContext) {
        // Only the user id is passed here, while the setter also passes the tenant id.
        _personSettingsService.deleteHomeScreenApps(authContext.getUserId());
    }

    /**
     * Create a valid configuration for the apps on the home screen of the JUCO app switcher.
     *
     * @param homeScreenApps    the previously configured home screen apps
     * @param availableApps     the currently available apps
     * @param client            the clients the home screen should get configured for
     *
     * @return The configured home screen app lists
     */
    @VisibleForTesting
    ImmutableList<ImmutableList<AppId>> createHomeScreenConfiguration(
            final ImmutableList<ImmutableList<AppId>> homeScreenApps,
            final ImmutableList<UserAppConfig> availableApps,
            final ExternalAppConfigClient client) {
        // True when there are no pages or every page is empty, e.g. [[], []]. Such layouts are
        // replaced by the defaults instead of being filtered.
        final boolean showDefaultHomeScreen = homeScreenApps.stream().allMatch(List::isEmpty);
        if (showDefaultHomeScreen) {
            return getDefaultApps(availableApps);
        }
        // Unavailable ids are removed before balancing so that the slots they held are freed.
        // Forced apps are merged last, into whatever free slots the balanced pages leave.
        final ImmutableList<ImmutableList<AppId>> availableHomeScreenApps = getAvailableHomeScreenApps(
                homeScreenApps, availableApps
        );
        final ImmutableList<ImmutableList<AppId>> balancedHomeScreenPages = balanceHomeScreenPages(
                availableHomeScreenApps
        );
        // Only forced apps the user has not already placed are returned, so a forced app the user
        // moved stays where the user put it.
        final ImmutableList<AppId> additionalForcedApps = getAdditionalForcedApps(
                balancedHomeScreenPages, availableApps, client
        );

        return ImmutableList.copyOf(mergeAdditionalForcedIntoHomeScreenApps(
                        balancedHomeScreenPages, additionalForcedApps
                )
        );
    }

    /**
     * Walks the pages in order, puts any overflow from the previous page in front of each page and
     * cuts the page at its capacity, so apps keep their relative order and only ever move later.
     * It keeps going past the last input page while overflow remains. Example: pages of 10 and 3
     * apps give a first page of 8, then a second page of the 2 spilled apps followed by the
     * original 3, so 5. Empty pages stay as empty pages.
     */
    @VisibleForTesting
    ImmutableList<ImmutableList<AppId>> balanceHomeScreenPages(
            final ImmutableList<ImmutableList<AppId>> homeScreenApps) {
        final List<AppId> remainingAppsToPlace = new ArrayList<>();
        final List<ImmutableList<AppId>> mergedHomeScreenApps = new ArrayList<>();

        for (int pageIndex = 0; pageIndex < homeScreenApps.size() || !remainingAppsToPlace.isEmpty(); pageIndex++) {
            final List<AppId> mutablePage = new ArrayList<>(
                    pageIndex < homeScreenApps.size() ? homeScreenApps.get(pageIndex) : ImmutableList.of()
            );
            final int maxAppsOnPage = pageIndex == 0 ? MAX_APPS_ON_FIRST_PAGE : MAX_APPS_ON_OTHER_PAGES;

            final int numberOfRemainingAppsToPlace = remainingAppsToPlace.size();
            if (numberOfRemainingAppsToPlace > 0) {
                // Overflow is inserted at index 0 so it stays ahead of the apps the user placed on
                // the following page.
                mutablePage.addAll(0, remainingAppsToPlace);
                remainingAppsToPlace.clear();
            }

            final boolean pageHasTooManyApps = mutablePage.size() > maxAppsOnPage;
            if (pageHasTooManyApps) {
                // subList is a view over mutablePage, so the tail is copied into
                // remainingAppsToPlace before it is removed from the page.
                final List<AppId> overflowingApps = mutablePage.subList(maxAppsOnPage, mutablePage.size());
                remainingAppsToPlace.addAll(overflowingApps);
                mutablePage.removeAll(overflowingApps);
            }
            mergedHomeScreenApps.add(ImmutableList.copyOf(mutablePage));
        }

        return ImmutableList.copyOf(mergedHomeScreenApps);
    }

    /**
     * Fills free slots with forced apps starting at the first page, appends them after the apps
     * already on each page, and adds new pages while any remain. Example: with pages of 6 and 12
     * apps and 5 forced apps, the first page takes 2 (8 − 6), the full second page takes none, and
     * a new third page gets the other 3.
     */
    @VisibleForTesting
    ImmutableList<ImmutableList<AppId>> mergeAdditionalForcedIntoHomeScreenApps(
            final ImmutableList<ImmutableList<AppId>> homeScreenApps,
            final ImmutableList<AppId> additionalForcedApps) {

        if (additionalForcedApps.isEmpty()) {
            return homeScreenApps;
        }
        final List<AppId> remainingForcedAppsToAdd = new ArrayList<>(additionalForcedApps);
        final List<ImmutableList<AppId>> mergedHomeScreenApps = new ArrayList<>();

        for (int pageIndex = 0; pageIndex < homeScreenApps.size() || !remainingForcedAppsToAdd.isEmpty(); pageIndex++) {
            final List<AppId> mutablePage = new ArrayList<>(
                    pageIndex < homeScreenApps.size() ? homeScreenApps.get(pageIndex) : ImmutableList.of()
            );
            // This is negative when a page already exceeds its capacity, and the check below then
            // skips the page instead of adding to it.
            final int freeSlotsOnPage = pageIndex == 0 ?
                    MAX_APPS_ON_FIRST_PAGE - mutablePage.size() :
                    MAX_APPS_ON_OTHER_PAGES - mutablePage.size();

            final int numberOfRemainingAppsToPlace = remainingForcedAppsToAdd.size();
            if (numberOfRemainingAppsToPlace > 0 && freeSlotsOnPage > 0) {
                if (numberOfRemainingAppsToPlace <= freeSlotsOnPage) {
                    mutablePage.addAll(remainingForcedAppsToAdd);
                    remainingForcedAppsToAdd.clear();
                } else {
                    // Takes as many as fit, in the given order; the rest carry on to the next
                    // page.
                    final List<AppId> appsToPlace = remainingForcedAppsToAdd.subList(0, freeSlotsOnPage);
                    mutablePage.addAll(appsToPlace);
                    remainingForcedAppsToAdd.removeAll(appsToPlace);
                }
            }

            mergedHomeScreenApps.add(ImmutableList.copyOf(mutablePage));
        }
        return ImmutableList.copyOf(mergedHomeScreenApps);
    }

    /**
     * Uses every available app whose initial visibility is not INVISIBLE, in the order supplied,
     * and fills 8 on the first page and chunks of 12 after it. Example: 21 such apps give pages of
     * 8, 12 and 1. With no such apps it still returns one empty first page.
     */
    @VisibleForTesting
    ImmutableList<ImmutableList<AppId>> getDefaultApps(final ImmutableList<UserAppConfig> availableApps) {
        final ImmutableList<AppId> defaultApps = availableApps
                .stream()
                .filter(availableApp ->
                        availableApp.getInitialVisibility() != InitialVisibility.INVISIBLE
                )
                .map(UserAppConfig::getAppId)
                .collect(toImmutableList());

        final ImmutableList<AppId> firstPage;
        final ImmutableList<ImmutableList<AppId>> otherPages;

        if (defaultApps.size() <= MAX_APPS_ON_FIRST_PAGE) {
            firstPage = defaultApps;
            otherPages = ImmutableList.of();
        } else {
            firstPage = defaultApps.subList(0, MAX_APPS_ON_FIRST_PAGE);
            final ImmutableList<AppId> remainingDefaultApps = defaultApps.subList(
                    MAX_APPS_ON_FIRST_PAGE, defaultApps.size()
            );
            otherPages = ImmutableList.copyOf(
                    Lists.partition(remainingDefaultApps, MAX_APPS_ON_OTHER_PAGES)
                            .stream()
                            .map(ImmutableList::copyOf)
                            .collect(toImmutableList())
            );
        }
        return ImmutableList.<ImmutableList<AppId>>builder().add(firstPage).addAll(otherPages).build();
    }

    /**
     * Keeps the page structure and order but drops ids that are not among the current available
     * apps. A page whose apps all disappeared stays as an empty page.
     */
    @VisibleForTesting
    ImmutableList<ImmutableList<AppId>> getAvailableHomeScreenApps(
            final ImmutableList<ImmutableList<AppId>> homeScreenApps,
            final ImmutableList<UserAppConfig> availableApps) {
        final ImmutableSet<AppId> availableAppIds = availableApps.stream().map(UserAppConfig::getAppId)
                .collect(toImmutableSet());
        return homeScreenApps
                .stream()
                .map(page -> page
                        .stream()
                        .filter(availableAppIds::contains)
                        .collect(toImmutableList()))
                .collect(toImmutableList());
    }

    /**
     * Returns the forced apps, in the order of availableApps, whose ids appear on no page of the
     * given layout, so apps the user already placed are not added again.
     */
    @VisibleForTesting
    ImmutableList<AppId> getAdditionalForcedApps(
            final ImmutableList<ImmutableList<AppId>> homeScreenApps,
            final ImmutableList<UserAppConfig> availableApps,
            final ExternalAppConfigClient client) {
        final ImmutableSet<AppId> validUserAppIdsSet = homeScreenApps
                .stream()
                .flatMap(List::stream)
                .collect(toImmutableSet());

        return availableApps
                .stream()
                .filter(app -> app.visit(new IsForcedAppVisitor(client)))
                .map(UserAppConfig::getAppId)
                .filter(Predicate.not(validUserAppIdsSet::contains))
                .collect(toImmutableList());
    }

    /**
     * Decides for each app type whether the app must appear on the home screen for the requested
     * client.
     */
    private static final class IsForcedAppVisitor implements UserAppConfig.Visitor<Boolean> {

        private final ExternalAppConfigClient _requestedClient;

        private IsForcedAppVisitor(final ExternalAppConfigClient requestedClient) {
            _requestedClient = requestedClient;
        }

        @Override
        public Boolean visitCoreApp(final UserCoreAppConfig config) {
            return config.getInitialVisibility() == InitialVisibility.FORCED;
        }

        @Override
        public Boolean visitExternalApp(final UserExternalAppConfig config) {
            // An external app is forced when it is marked FORCED or, for a MOBILE request, when
            // its clients are exactly the set {MOBILE}. An app offered to both MOBILE and DESKTOP
            // is not forced by the second rule.
            return (config.getInitialVisibility() == InitialVisibility.FORCED)
                    || (_requestedClient == ExternalAppConfigClient.MOBILE
                        && config.getClients().equals(Set.of(ExternalAppConfigClient.MOBILE)));
        }
    }
}
