package de.braretix.context.api.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ContextAppThemeAttributes {
	private final String _appHomeScreenColor;
	private final String _appIconUrl;
	private final String _appColor;

	/**
	 * Initializes a new instance of {@link ContextAppThemeAttributes} with the given parameters.
	 * 
	 * @param appHomeScreenColor
	 *            The app home screen color.
	 * @param appIconUrl
	 *            The app icon URL.
	 * @param appColor
	 *            The app color.
	 */
	public ContextAppThemeAttributes(String appHomeScreenColor, String appIconUrl, @Nullable String appColor) {
		_appHomeScreenColor = appHomeScreenColor;
		_appIconUrl = appIconUrl;
		// Null is stored as is and means that no app color was set.
		_appColor = appColor;
	}

	/**
	 * @return The app color or {@code null}, if not set.
	 */
	@CheckForNull
	public String getAppColor() {
		return _appColor;
	}

	/**
	 * @return The app icon URL.
	 */
	@Nonnull
	public String getAppIconUrl() {
		return _appIconUrl;
	}

	/**
	 * @return The app home screen color.
	 */
	@Nonnull
	public String getAppHomeScreenColor() {
		return _appHomeScreenColor;
	}

}
