/*
 * Supplies the built-in fallback value for each theme attribute type as a visitor: a caller
 * dispatches an attribute type to this instance and gets back an Optional string. Colors are hex
 * strings and image attributes are file names. An absent result means the attribute has no default
 * at all, as for the brand logo. The shared INSTANCE holds no state.
 */
package de.braretix.onx.design.shared;

import com.google.common.base.Optional;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

import javax.annotation.Nonnull;

public class DefaultThemeAttributeValueFactory implements ThemeAttributeVisitor<Optional<String>> {

	public static final DefaultThemeAttributeValueFactory INSTANCE = new DefaultThemeAttributeValueFactory();

	/**
	 * File name shared by the email header logo default and the login page logo default.
	 */
	private static final String DEFAULT_PNG = "default.png";

	@Override
	public Optional<String> visitHorizontalNavigationBackgroundColor() {
		return Optional.of("#ffffff");
	}

	@Override
	public Optional<String> visitHorizontalNavigationLinkColor() {
		return Optional.of("#404040");
	}

	@Override
	public Optional<String> visitHorizontalNavigationLineColor() {
		return Optional.of("#e3e4e5");
	}

	@Override
	public Optional<String> visitHorizontalNavigationSearchBarColor() {
		return Optional.of("#f3f4f5");
	}

	@Override
	public Optional<String> visitNotificationCountColor() {
		// The same accent value recurs for the email button, the login link and the login button
		// background, so changing the accent means editing all four.
		return Optional.of("#EC004A");
	}

	@Override
	public Optional<String> visitBrandLogo() {
		// Absent rather than an empty string, so a caller can tell "no default" apart from a blank
		// value.
		return Optional.absent();
	}

	@Nonnull
	private Optional<String> visitAppIcon(final @Nonnull CoreApp app) {
		return Optional.of(app.getSimpleName() + ".svg");
	}

	@Override
	public Optional<String> visitEmailHeaderLogo() {
		return Optional.of(DEFAULT_PNG);
	}

	@Override
	public Optional<String> visitEmailButtonColor() {
		return Optional.of("#EC004A");
	}

	@Override
	public Optional<String> visitEmailButtonTextColor() {
		return Optional.of("#ffffff");
	}

	@Override
	public Optional<String> visitEmailTextColor() {
		return Optional.of("#404040");
	}

	@Override
	public Optional<String> visitEmailLinkColor() {
		return Optional.of("#000000");
	}

	@Override
	public Optional<String> visitEmailLightLinkTextColor() {
		return Optional.of("#A0A0A0");
	}

	@Override
	public Optional<String> visitNgLoginTextColor() {
		return Optional.of("#404040");
	}

	@Override
	public Optional<String> visitNgLoginLinkColor() {
		return Optional.of("#EC004A");
	}

	@Override
	public Optional<String> visitNgLoginButtonBackgroundColor() {
		return Optional.of("#EC004A");
	}

	@Override
	public Optional<String> visitNgLoginButtonTextColor() {
		return Optional.of("#FFFFFF");
	}

	@Override
	public Optional<String> visitNgLoginPageBackgroundGradientStartColor() {
		return Optional.of("#FFFFFF");
	}

	@Override
	public Optional<String> visitNgLoginPageLogo() {
		return Optional.of(DEFAULT_PNG);
	}

	@Override
	public Optional<String> visitAppConnectBackgroundColor() {
		return Optional.of("#42b392");
	}

	@Override
	public Optional<String> visitAppChatBackgroundColor() {
		return Optional.of("#5587A2");
	}

	@Override
	public Optional<String> visitAppDriveBackgroundColor() {
		return Optional.of("#FFA000");
	}

	@Override
	public Optional<String> visitAppTasksBackgroundColor() {
		return Optional.of("#EF5350");
	}

	/**
	 * Same value as the connect app background.
	 */
	@Override
	public Optional<String> visitAppPeopleBackgroundColor() {
		return Optional.of("#42b392");
	}

	@Override
	public Optional<String> visitAppNewsBackgroundColor() {
		return Optional.of("#CD52B0");
	}

	@Override
	public Optional<String> visitAppWikiBackgroundColor() {
		return Optional.of("#169CC4");
	}

	@Override
	public Optional<String> visitAppAdminBackgroundColor() {
		return Optional.of("#016567");
	}

	@Override
	public Optional<String> visitAppAiBackgroundColor() {
		return Optional.of("#7E57C2");
	}

	@Override
	public Optional<String> visitLoadingPageBackgroundColor() {
		return Optional.of("#ffffff");
	}

	/**
	 * The value is a literal, so it does not follow later changes to the connect app background.
	 */
	@Override
	public Optional<String> visitLoadingPageIconColor() {
		// The icon on the loading page takes the accent color of the connect app.
		return Optional.of("#42b392");
	}
}
