package de.braretix.onx.menu.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.Language;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.Appointment;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.model.FrontendAllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendCustomMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendEntityMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyContentsMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyPagesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendStaticMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.onx.menu.server.model.AllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.server.model.MyContentsMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MySubscribedPagesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.StaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link MenuRemoteService}: turns the configured page menu links into the tree the
 * client shows, keeping only the links whose roles the current user holds.
 */
@Service
@ParametersAreNonnullByDefault
public class MenuRemoteServiceImpl implements MenuRemoteService {

	/**
	 * Upper bound of the entities listed below one "my contents" link.
	 */
	private static final int MAX_ENTITY_LINKS = 500;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private Settings _settings;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private AppConfigService _appConfigService;

	@Override
	public ImmutableList<FrontendMenuLinkDefinition> getPageMenuLinks() throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final ImmutableSet<String> userRoles = auth.getStaticUserRolesForSearchQuery();
		final List<MenuLinkDefinition> visible = new ArrayList<>();
		for (final MenuLinkDefinition link : _settings.getPageMenuLinks()) {
			if (isVisible(link, userRoles, auth.isAuthenticatedUser())) {
				visible.add(link);
			}
		}
		final LinkConverter converter = new LinkConverter(auth.getLocale());
		return buildLevel(visible, 0, visible.size(), converter);
	}

	@Override
	public ImmutableList<FrontendMenuLinkDefinition> getPageMyEntityContentLinks(final EntityType type) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final ListAndCount<EntityBadgeWithRole> badges = _entityService.getBadgesWithRoleByEntityTypeAndPerson(type,
				auth.getUserId(), 0, MAX_ENTITY_LINKS, auth);
		final ImmutableList.Builder<FrontendMenuLinkDefinition> links = ImmutableList.builder();
		for (final EntityBadgeWithRole badgeWithRole : badges) {
			final EntityBadge badge = badgeWithRole.getBadge();
			if (!badge.isVisible()) {
				continue;
			}
			Date startAt = null;
			Date endAt = null;
			if (badge instanceof Appointment) {
				startAt = ((Appointment) badge).getStartAt();
				endAt = ((Appointment) badge).getEndAt();
			}
			links.add(new FrontendEntityMenuLinkDefinition(ExpandStatus.COLLAPSED, badge.getId(), badge.getType(),
					badge.getName(), startAt, endAt, ImmutableList.<FrontendMenuLinkDefinition> of(), false));
		}
		return links.build();
	}

	@Override
	public MenuCreateEntityInfo getPageMenuCreateEntityInfo() {
		return _entityService.getPageMenuCreateEntityInfo(
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public ProfileMenu getProfileMenu() throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final PersonTeaserModel person = _profileTeaserService.getPersonTeaserById(auth.getUserId(), auth);
		if (person == null) {
			throw new ServiceException("no teaser for the current user " + auth.getUserId());
		}
		final Locale userLocale = Locale.forLanguageTag(auth.getLocale());
		final ImmutableList.Builder<Language> languages = ImmutableList.builder();
		for (final String code : _i18nService.getAvailableLanguages()) {
			final Locale locale = Locale.forLanguageTag(code);
			languages.add(new Language(code, locale.getDisplayLanguage(userLocale)));
		}
		return new ProfileMenu(person, languages.build(), auth.may(SYSTEM_FUNCTION_ACTIONS),
				_appConfigService.getAvailableAppIds(auth));
	}

	@Override
	public ImmutableSet<Action> getAllowedSystemActions() throws ServiceException {
		return _authorizationContextProvider.getAuthorizationContextForCurrentUser().may(SYSTEM_FUNCTION_ACTIONS);
	}

	/**
	 * "ALL" is visible to everyone, "LOGGED_IN" to every authenticated user, any other role name to
	 * the users holding it.
	 */
	private static boolean isVisible(final MenuLinkDefinition link, final ImmutableSet<String> userRoles,
			final boolean authenticated) {
		final ImmutableSet<String> roles = link.getRoles();
		if (roles.contains(StaticPredefinedRole.ALL.name())) {
			return true;
		}
		if (!authenticated) {
			return false;
		}
		if (roles.contains(StaticPredefinedRole.LOGGED_IN.name())) {
			return true;
		}
		for (final String role : roles) {
			if (userRoles.contains(role)) {
				return true;
			}
		}
		return false;
	}

	private static int levelOf(final MenuLinkDefinition link) {
		final MenuLinkLevel level = link.getLinkLevel();
		return level == null ? 0 : level.getLevel();
	}

	/**
	 * The flat list holds each link followed by its deeper links; every link of the range
	 * [from, to) with the smallest level starts a node whose children are the deeper links up to
	 * the next link of that level.
	 */
	@Nonnull
	private static ImmutableList<FrontendMenuLinkDefinition> buildLevel(final List<MenuLinkDefinition> links,
			final int from, final int to, final LinkConverter converter) {
		final ImmutableList.Builder<FrontendMenuLinkDefinition> result = ImmutableList.builder();
		int i = from;
		while (i < to) {
			final MenuLinkDefinition link = links.get(i);
			final int level = levelOf(link);
			int end = i + 1;
			while (end < to && levelOf(links.get(end)) > level) {
				end++;
			}
			final ImmutableList<FrontendMenuLinkDefinition> children = buildLevel(links, i + 1, end, converter);
			result.add(converter.convert(link, children));
			i = end;
		}
		return result.build();
	}

	/**
	 * Converts one configured link with its already converted children.
	 */
	private static final class LinkConverter {

		private final String _language;

		LinkConverter(final String locale) {
			_language = Locale.forLanguageTag(locale).getLanguage();
		}

		FrontendMenuLinkDefinition convert(final MenuLinkDefinition link,
				final ImmutableList<FrontendMenuLinkDefinition> children) {
			final MenuLinkLevel level = link.getLinkLevel();
			final ExpandStatus expandStatus = level == null ? ExpandStatus.COLLAPSED : level.getExpandStatus();
			final boolean showIcon = levelOf(link) == 0;
			return link.accept(new MenuLinkDefinition.StaticDefaultVisitor<FrontendMenuLinkDefinition>() {

				@Override
				public FrontendMenuLinkDefinition visitStatic(final StaticMenuLinkDefinition entity) {
					return new FrontendStaticMenuLinkDefinition(expandStatus, entity.getStaticMenuLink(), children,
							showIcon);
				}

				@Override
				public FrontendMenuLinkDefinition visitCustomLink(final CustomMenuLinkDefinition entity) {
					return new FrontendCustomMenuLinkDefinition(expandStatus, entity.getIcon(),
							translate(entity.getTranslations(), entity.getUrl()), entity.getUrl(), children, showIcon);
				}

				@Override
				public FrontendMenuLinkDefinition visitMyContentsLink(final MyContentsMenuLinkDefinition entity) {
					return new FrontendMyContentsMenuLinkDefinition(expandStatus, entity.getEntityType(), children,
							showIcon);
				}

				@Override
				public FrontendMenuLinkDefinition visitAllEntitiesLink(final AllEntitiesMenuLinkDefinition entity) {
					return new FrontendAllEntitiesMenuLinkDefinition(expandStatus, entity.getEntityType(), children,
							showIcon);
				}

				@Override
				public FrontendMenuLinkDefinition visitMySubscribedPagesLink(
						final MySubscribedPagesMenuLinkDefinition entity) {
					return new FrontendMyPagesMenuLinkDefinition(expandStatus, entity.getRootEntityType(), children,
							showIcon);
				}
			});
		}

		/**
		 * The text in the user's language, else the English one, else any configured one, else the
		 * URL itself.
		 */
		@Nonnull
		private String translate(@CheckForNull final ImmutableMap<String, String> translations, final String url) {
			if (translations == null || translations.isEmpty()) {
				return url;
			}
			final String text = translations.get(_language);
			if (text != null) {
				return text;
			}
			final String english = translations.get(Locale.ENGLISH.getLanguage());
			return english != null ? english : translations.values().iterator().next();
		}
	}
}
