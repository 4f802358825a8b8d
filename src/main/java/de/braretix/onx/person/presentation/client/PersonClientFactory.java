package de.braretix.onx.person.presentation.client;

import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupView;
import de.braretix.onx.menu.presentation.client.ui.ProfileMenuView;
import de.braretix.onx.person.presentation.shared.StartpageControllerAsync;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonClientFactory {

    /**
     * The implementation returns the same async proxy on every call.
     */
    @Nonnull
    StartpageControllerAsync startpageController();

    /**
     * The implementation builds a new view on every call.
     */
    @Nonnull
    PersonPopupView getPersonPopupView();

    /**
     * @return Constants for internationalization related to the profile page
     */
    @Nonnull
    ProfileConstants profileConstants();

    /**
     * Builds a new profile menu view that reports to the given presenter.
     */
    @Nonnull
    ProfileMenuView getProfileMenuView(ProfileMenuView.ProfileMenuPresenter presenter);
}
