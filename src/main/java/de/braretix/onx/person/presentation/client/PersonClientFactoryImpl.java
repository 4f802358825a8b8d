/*
 * Supplies the person module's client components. A single startpage RPC proxy is created and
 * given its endpoint path when the factory is built, then reused by every caller. The popup and
 * profile menu views are built new on each request.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupView;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupViewImpl;
import de.braretix.onx.menu.presentation.client.ui.ProfileMenuView;
import de.braretix.onx.menu.presentation.client.ui.ProfileMenuViewImpl;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.person.presentation.shared.StartpageControllerAsync;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

public class PersonClientFactoryImpl implements PersonClientFactory {

    /**
     * GWT.create produces the async RPC proxy once per factory, so every caller of
     * startpageController() shares this instance.
     */
    private final StartpageControllerAsync _startpageController = GWT.create(StartpageController.class);

    public PersonClientFactoryImpl() {
        // Sets the relative endpoint path on the proxy in the constructor, before any caller can
        // reach it, so every call through it goes to "/startpage".
        UrlUtil.setRemoteServiceUrl(_startpageController, "/startpage");
    }

    @Override
    public StartpageControllerAsync startpageController() {
        return _startpageController;
    }

    @Override
    public PersonPopupView getPersonPopupView() {
        // A fresh view per call, so two callers never share one popup widget.
        return new PersonPopupViewImpl();
    }

    @Override
    public ProfileConstants profileConstants() {
        // Returns the shared profile constants held by I18nMediator rather than creating a new
        // instance.
        return I18nMediator.PROFILE;
    }

    @Override
    public ProfileMenuView getProfileMenuView(final ProfileMenuView.ProfileMenuPresenter presenter) {
        // Each call builds a new view wired to the given presenter, so one view serves exactly one
        // presenter.
        return new ProfileMenuViewImpl(presenter);
    }

}
