/*
 * Builds and refreshes the profile dropdown menu on the client. The constructor creates the view
 * hidden and starts a load. Each later refresh goes through updateWidget, which fetches a
 * ProfileMenu from the menu remote service and rebuilds the sections from it. A refresh is
 * triggered when the menu opens and, while the view is attached, on each ProfileStatusEvent. These
 * triggers share the _loading flag, so at most one request is in flight and a trigger that arrives
 * during a load is dropped, not queued. The result fills a right-hand user section and, when the
 * user holds system function actions, a left-hand system section.
 */
package de.braretix.onx.menu.presentation.client.presenter;

import com.ellebex.toro.account.presentation.client.ProfileStatusEvent;
import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.account.presentation.ui.settings.SettingsHandler;
import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.ui.layout.ChangeLanguagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.model.Language;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.administration.presentation.client.ui.AdministrationHandler;
import de.braretix.onx.administration.presentation.client.ui.AdministrationView;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.components.presentation.client.ui.HolmesService;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.menu.presentation.client.ui.ProfileMenuView;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileMenuPresenterImpl implements ProfileMenuView.ProfileMenuPresenter {

	private final EventManager.EventManagerHelper _eventManagerHelper;
	private final ProfileMenuView _view;
	private final ClientFactory _clientFactory;
	/**
	 * True from the moment a menu request is sent until its callback runs, on success or failure;
	 * while it is set, updateWidget returns at once.
	 */
	private boolean _loading;
	/**
	 * Created once, so each rebuild of the user section reuses the same handler that calls the
	 * static logout.
	 */
	private final ClickHandler _logoutHandler;

	private final ClickHandler _productHintHandler = new ClickHandler() {
		@Override
		public void onClick(final ClickEvent event) {
			HolmesService holmes = _clientFactory.getHolmes();
			CoreApp currentApp = _clientFactory.historyManager().getCurrentApp();
			final String currentAppId = currentApp != null ? currentApp.getSimpleName() : null;

			final HolmesService.TrackingPayload trackingObject =
					holmes.createPayload("PRODUCT_HINTS").set("source", "PROFILE_MENU").set("app", currentAppId);

			holmes.track(trackingObject);
		}
	};

	public ProfileMenuPresenterImpl(final ClientFactory clientFactory, final EventManager eventManager) {
		_clientFactory = clientFactory;
		_eventManagerHelper = new EventManager.EventManagerHelper(eventManager);

		_view = _clientFactory.personClientFactory().getProfileMenuView(this);
		// Stays hidden until a successful load supplies a person, because updateSections is the
		// only place that makes the view visible.
		_view.setVisible(false);
		_loading = false;
		_logoutHandler = (event -> logout());
		// Starts the first fetch during construction, before any view attach or menu open.
		updateWidget();
	}

	/**
	 * Posts to the logout service through the page's jQuery. On success it clears any Messenger
	 * messages if that global exists and then navigates to the current directory. On failure
	 * nothing is done, so the page stays as it is.
	 */
	@Nonnull
	public static native void logout() /*-{
		$wnd.jQuery.ajax(
			{
				type: "POST",
				url: "/services/frontendLogin/logout",
				dataType: "json",
				success: function (data) {
					$wnd.Messenger && $wnd.Messenger().clearMessages();
					$wnd.location.href = '.'
				}
			});

	}-*/;

	/**
	 * Fills the right section in a fixed order: profile, account settings, an optional language
	 * choice, the admin entries if allowed, then about and logout after a spacer.
	 */
	private void addUserSection(final PersonTeaserModel person, final ImmutableList<Language> languages,
			final ImmutableSet<Action> allowedSystemActions, final ImmutableList<AppId> availableAppIds) {
		final ProfileMenuView.ProfileMenuSectionView profileSectionView =
				_view.addSection(ProfileMenuView.SectionPosition.RIGHT, person.getFullName());

		final ProfileConstants profileConstants = _clientFactory.localizedMessages().profileConstants();
		final BasicConstants oldBasicConstants = _clientFactory.localizedMessages().basicConstantsOld();
		final de.braretix.onx.common.shared.i18n.BasicConstants basicConstants =
				_clientFactory.localizedMessages().basicConstants();

		profileSectionView.addOption(profileConstants.myProfile(), ReactProfileComponent.token(person.getId()));
		final boolean newAccountSettingsEnabled = _clientFactory.getHostPropertiesBean().isNewAccountSettingsEnabled();
		// Points at the profile component's settings tab when the host enables new account
		// settings, and otherwise at the older settings handler's token.
		final String accountSettingsToken =
				newAccountSettingsEnabled ? ReactProfileComponent.token(person.getId(), HistoryToken.SETTINGS.getToken())
						: SettingsHandler.token(_clientFactory.historyManager());
		profileSectionView.addOption(oldBasicConstants.einstellungen(), accountSettingsToken);
		// Offered only with at least two languages; with one or none there is nothing to switch
		// to.
		if (languages.size() > 1) {
			profileSectionView.addOption(oldBasicConstants.language(), event -> {
				ChangeLanguagePopup.showLanguagePopup(languages);
			});
		}

		// Admin entries are plain paths rather than history tokens and appear only when
		// hasAccessToAdminApp holds.
		if (hasAccessToAdminApp(allowedSystemActions, availableAppIds)) {
			profileSectionView.addSpacer();
			profileSectionView.addOption(basicConstants.addUser(), "/admin/user-add");
		}

		if (hasAccessToAdminApp(allowedSystemActions, availableAppIds)) {
			profileSectionView.addSpacer();
			profileSectionView.addOption(basicConstants.hostNavigation(), "/admin");
		}

		profileSectionView.addSpacer();
		profileSectionView.addOption(basicConstants.aboutJust(), "/aboutjust");
		profileSectionView.addOption(oldBasicConstants.ausloggen(), _logoutHandler);

	}

	/**
	 * Both conditions must hold. The tenant-management action is not enough if the admin app is
	 * not among the available apps, and the reverse also applies.
	 */
	private boolean hasAccessToAdminApp(final ImmutableSet<Action> allowedSystemActions,
			final ImmutableList<AppId> availableAppIds) {
		return allowedSystemActions.contains(StaticAction.ADMIN_MANAGE_TENANTS) && availableAppIds.contains(CoreApp.ADMIN
				.getAppId());
	}

	/**
	 * With no overlap between the user's actions and the system function actions, it returns
	 * before adding any section header.
	 */
	private void addSystemSection(final ImmutableSet<Action> allowedSystemActions) {
		if (Sets.intersection(allowedSystemActions, MenuRemoteService.SYSTEM_FUNCTION_ACTIONS).isEmpty()) {
			return;
		}

		final ProfileConstants profileConstants = _clientFactory.localizedMessages().profileConstants();
		final ProfileMenuView.ProfileMenuSectionView profileSectionView =
				_view.addSection(ProfileMenuView.SectionPosition.LEFT, profileConstants.systemFunctions());

		if (allowedSystemActions.contains(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN)) {
			profileSectionView.addOption(profileConstants.globalDesign(),
					AdministrationHandler.createAdministrationToken(_clientFactory.historyManager(), AdministrationView.AdministrationTab.DESIGN));
		}

		// Opens a modal built anew on each click, holding the super admin widget for the same
		// action set and a close button that hides the modal.
		if (!Sets.intersection(allowedSystemActions, MenuRemoteService.SUPER_ADMIN_PANEL_ACTIONS).isEmpty()) {
			final String superadminFeatures = _clientFactory.localizedMessages().basicConstants().superadminFeatures();
			profileSectionView.addOption(superadminFeatures, new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					final JCModalBox popup = new JCModalBox(superadminFeatures);
					popup.getContent().add(new SuperAdminFunctionsWidget(_clientFactory, allowedSystemActions));
					popup.getFooter().add(
							new JCButton(_clientFactory.localizedMessages().basicConstants().close(), (ClickHandler) e -> popup.hide()
							));
					popup.show();
				}
			});
		}

	}

	/**
	 * Clears the previous sections first, so repeated refreshes replace the menu instead of
	 * appending to it. The user name and the small image both link to the person's profile token.
	 */
	private void updateSections(final ProfileMenu menu) {
		_view.clearSections();

		PersonTeaserModel person = menu.getPerson();
		_view.setVisible(true);
		_view.setUser(person.getFullName(), ReactProfileComponent.token(person.getId()));
		_view.setUserImage(ImageUrlUtil.getFullSmallUserImageUrl(person.getLogo()),
				ReactProfileComponent.token(person.getId()));

		addUserSection(person, menu.getLanguages(), menu.getAllowedSystemActions(), menu.getAvailableAppIds());
		addSystemSection(menu.getAllowedSystemActions());
	}

	private void updateWidget() {
		if (_loading) {
			return;
		}
		_loading = true;
		_view.showLoadingIcon(true);

		// The callback resets _loading and hides the spinner on both paths. If either path skipped
		// the reset, every later refresh would be ignored.
		_clientFactory.menuFactory().remoteService(). getProfileMenu(new ErrorHandlingAsyncCallback<ProfileMenu>(_clientFactory) {
			@Override
			public void handleSuccess(final ProfileMenu result) {
				updateSections(result);
				_loading = false;
				_view.showLoadingIcon(false);
			}

			@Override
			public void handleFailure(final Throwable cause) {
				// Lets the base callback handle the error, then clears the loading state as on
				// success.
				super.handleFailure(cause);
				_loading = false;
				_view.showLoadingIcon(false);
			}
		});
	}

	@Override
	public void onViewAttach() {
		// Registered on each attach and removed on detach through the helper, so status changes
		// refresh the menu only while it is attached.
		_eventManagerHelper.registerListener(ProfileStatusEvent.class, new EventListener<ProfileStatusEvent>() {
			@Override
			public void handleEvent(final ProfileStatusEvent event) {
				updateWidget();
			}
		});
	}

	@Override
	public void onViewDetach() {
		_eventManagerHelper.onUnloadRemoveHandlersFromManager();
	}

	@Override
	public IsWidget getView() {
		return _view;
	}

	@Override
	public void onMenuOpen() {
		updateWidget();
	}
}
