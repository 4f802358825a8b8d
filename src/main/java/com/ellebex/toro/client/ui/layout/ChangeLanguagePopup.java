package com.ellebex.toro.client.ui.layout;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.Language;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.presentation.shared.PersonControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A popup offering the languages of the user interface. Choosing one stores it as the language of
 * the logged-in user and reloads the page in that language.
 */
@ParametersAreNonnullByDefault
public final class ChangeLanguagePopup extends JCDialogBox {

	private static final String ACTIVE_STYLE_NAME = "active";

	private ChangeLanguagePopup(final ImmutableList<Language> languages) {
		super(true, true, I18nMediator.BASIC_CONSTANTS.selectLanguage());
		addStyleName("change-language-popup");
		final String currentLanguage = LocaleInfo.getCurrentLocaleName();
		final FlowPanel content = new FlowPanel();
		for (final Language language : languages) {
			final JCButton button = new JCButton(language.getName(), new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					changeLanguage(language.getId());
				}
			});
			// Locale names may carry a country, e.g. "de_DE" for the language "de".
			if (currentLanguage.equals(language.getId()) || currentLanguage.startsWith(language.getId() + "_")) {
				button.addStyleName(ACTIVE_STYLE_NAME);
			}
			content.add(button);
		}
		setContent(content);
	}

	/**
	 * Shows the popup with one button per language.
	 */
	public static void showLanguagePopup(final ImmutableList<Language> languages) {
		new ChangeLanguagePopup(languages).show();
	}

	private void changeLanguage(final String languageCode) {
		hide();
		createPersonController().changeLanguageForLoggedInUser(languageCode, new ErrorHandlingAsyncCallback<Void>() {
			@Override
			public void handleSuccess(final Void result) {
				// The server switched the locale of the session; the page texts come with the
				// next load.
				Window.Location.reload();
			}
		});
	}

	@Nonnull
	private static PersonControllerAsync createPersonController() {
		final PersonControllerAsync personController = GWT.create(PersonController.class);
		UrlUtil.setRemoteServiceUrl(personController, PersonController.URL);
		return personController;
	}
}
