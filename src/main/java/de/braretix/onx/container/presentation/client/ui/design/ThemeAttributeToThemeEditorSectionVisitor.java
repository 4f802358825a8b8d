/*
 * Tells the theme editor which section of its view holds the input for a given theme attribute.
 * The class has no fields, so one instance can be reused for any number of attributes. Each visit
 * method takes no arguments and wraps one fixed ThemeEditorSection constant in Optional.of, so the
 * answer depends only on which visit method the attribute's dispatch calls. Because the result
 * type is Optional, callers still have to unwrap it, even though this mapping never leaves it
 * empty.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

import java.util.Optional;

/**
 * Picks the editor section for each theme attribute. Every visit returns a present Optional, and
 * none maps to OTHER. The groups are: navigation colors, notification count and brand logo to
 * HORIZONTAL_NAVIGATION; email values to EMAIL; NgLogin values to NG_LOGIN; app background colors
 * to APPS. A new attribute added to the visitor needs a section here too.
 */
public class ThemeAttributeToThemeEditorSectionVisitor implements ThemeAttributeVisitor<Optional<ThemeEditorView.ThemeEditorSection>> {

	/**
	 * The four navigation-bar colors and the notification count all return HORIZONTAL_NAVIGATION,
	 * so moving one of them to another section means changing only that method's return.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitHorizontalNavigationBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitHorizontalNavigationLinkColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitHorizontalNavigationLineColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitHorizontalNavigationSearchBarColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	/**
	 * The notification count color is not named after the navigation bar, but it still returns
	 * HORIZONTAL_NAVIGATION, like the four methods above it.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNotificationCountColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	/**
	 * The brand logo sits with the navigation colors, while the email and login logos go to their
	 * own sections.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitBrandLogo() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
	}

	/**
	 * These email methods and visitEmailLightLinkTextColor further down all return EMAIL, so
	 * search by section rather than by position when regrouping email attributes.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailHeaderLogo() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailButtonColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailButtonTextColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailTextColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailLinkColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginTextColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginLinkColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginButtonBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginButtonTextColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	/**
	 * The gradient start color is routed like the other NgLogin values, so it appears in NG_LOGIN
	 * with no separate gradient grouping.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginPageBackgroundGradientStartColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitNgLoginPageLogo() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.NG_LOGIN);
	}

	/**
	 * APPS has no fixed container; ThemeEditorViewImpl builds its fieldset on first use.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppConnectBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	/**
	 * Each app background color method returns the same APPS constant, so adding an app color
	 * means adding its visit method and returning APPS here as well.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppChatBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppDriveBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppPeopleBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppNewsBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppWikiBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppAdminBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	/**
	 * The AI app's color follows the same rule as the other app colors, so all nine app
	 * backgrounds end up in one APPS section.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppAiBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitAppTasksBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	/**
	 * The email light link text color is declared after the app colors but still returns EMAIL,
	 * joining the five email methods above.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitEmailLightLinkTextColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.EMAIL);
	}

	/**
	 * The loading page colors return APPS rather than a section of their own, so in the editor
	 * they appear together with the app background colors.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitLoadingPageBackgroundColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}

	/**
	 * Like the background color above, the icon color returns APPS. With this, APPS holds eleven
	 * attributes: nine app colors and two loading page colors.
	 */
	@Override
	public Optional<ThemeEditorView.ThemeEditorSection> visitLoadingPageIconColor() {
		return Optional.of(ThemeEditorView.ThemeEditorSection.APPS);
	}
}
