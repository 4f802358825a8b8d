/*
 * Gives the display name of each theme attribute, shown next to its control in the theme editor;
 * every visit method returns a message from the shared theme messages. Most attributes have a
 * message of their own, while the app background colors and the two loading page attributes all
 * fill one parameterised message with a fixed label. Adding an attribute to the visitor interface
 * therefore needs a method here, and either a new message or a new label for the shared one.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;

/**
 * Gives the translated name of each theme attribute, shown with its control in the theme editor.
 * App colors are named by the app's product name, which is not translated.
 */
public class ThemeAttributeI18nVisitor implements ThemeAttributeVisitor<String> {

	/**
	 * One static messages instance serves every lookup of every visitor instance.
	 */
	private static final ThemeI18nMessages I18N = I18nMediator.THEME_CONSTANTS;

	@Override
	public String visitHorizontalNavigationBackgroundColor() {
		return I18N.horizontalNavigationBackground();
	}

	@Override
	public String visitHorizontalNavigationLinkColor() {
		// The link color attribute is named by the text color message.
		return I18N.horizontalNavigationTextColor();
	}

	@Override
	public String visitHorizontalNavigationLineColor() {
		return I18N.horizontalNavigationLineColor();
	}

	@Override
	public String visitHorizontalNavigationSearchBarColor() {
		return I18N.horizontalNavigationSearchBarColor();
	}

	@Override
	public String visitNotificationCountColor() {
		return I18N.notificationCountColor();
	}

	@Override
	public String visitBrandLogo() {
		// Image attributes get plain names like the color ones; nothing here marks which control
		// shows them.
		return I18N.brandLogo();
	}

	@Override
	public String visitEmailHeaderLogo() {
		return I18N.emailHeaderLogo();
	}

	@Override
	public String visitEmailButtonColor() {
		return I18N.emailButtonColor();
	}

	@Override
	public String visitEmailButtonTextColor() {
		return I18N.emailButtonTextColor();
	}

	@Override
	public String visitEmailTextColor() {
		return I18N.emailTextColor();
	}

	@Override
	public String visitEmailLinkColor() {
		return I18N.emailLinkColor();
	}

	@Override
	public String visitEmailLightLinkTextColor() {
		return I18N.emailLightLinkTextColor();
	}

	@Override
	public String visitNgLoginTextColor() {
		return I18N.ngLoginTextColor();
	}

	@Override
	public String visitNgLoginLinkColor() {
		return I18N.ngLoginLinkColor();
	}

	@Override
	public String visitNgLoginButtonBackgroundColor() {
		return I18N.ngLoginButtonBackgroundColor();
	}

	@Override
	public String visitNgLoginButtonTextColor() {
		return I18N.ngLoginButtonTextColor();
	}

	@Override
	public String visitNgLoginPageBackgroundGradientStartColor() {
		return I18N.ngLoginPageBackgroundGradientStartColor();
	}

	@Override
	public String visitNgLoginPageLogo() {
		return I18N.ngLoginPageLogo();
	}

	@Override
	public String visitAppConnectBackgroundColor() {
		// Each app method passes its own label to the same message, so the label alone tells the
		// app colors apart.
		return I18N.appBackgroundColor("Connect");
	}

	@Override
	public String visitAppChatBackgroundColor() {
		return I18N.appBackgroundColor("Chat");
	}

	@Override
	public String visitAppDriveBackgroundColor() {
		return I18N.appBackgroundColor("Drive");
	}

	@Override
	public String visitAppTasksBackgroundColor() {
		return I18N.appBackgroundColor("Tasks");
	}

	@Override
	public String visitAppPeopleBackgroundColor() {
		return I18N.appBackgroundColor("People");
	}

	@Override
	public String visitAppNewsBackgroundColor() {
		return I18N.appBackgroundColor("News");
	}

	@Override
	public String visitAppWikiBackgroundColor() {
		return I18N.appBackgroundColor("Wiki");
	}

	@Override
	public String visitAppAdminBackgroundColor() {
		return I18N.appBackgroundColor("Admin");
	}

	@Override
	public String visitAppAiBackgroundColor() {
		return I18N.appBackgroundColor("AI");
	}

	@Override
	public String visitLoadingPageBackgroundColor() {
		// The two loading page attributes reuse the app background message with their own labels,
		// so their names follow that message's wording.
		return I18N.appBackgroundColor("Loading page");
	}

	@Override
	public String visitLoadingPageIconColor() {
		return I18N.appBackgroundColor("Loading page icon");
	}
}
