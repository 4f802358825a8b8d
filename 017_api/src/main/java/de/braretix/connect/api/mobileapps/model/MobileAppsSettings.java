/*
 * Immutable holder of the mobile app settings. The constructor takes three feature flags, a
 * platform version and a terms path, and the getters return them unchanged. Three further getters
 * report fixed true values rather than stored state.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {

	private final boolean _chatEnabled;

	private final boolean _deviceLockRequired;

	private final boolean _cookieBannerEnabled;

	/**
	 * Marked non-null only by the class-wide parameter annotation; the constructor does not check
	 * it, so getPlatformVersion returns whatever was passed in.
	 */
	private final String _platformVersion;

	private final String _termsPath;

	public MobileAppsSettings(
		final boolean chatEnabled,
		final boolean deviceLockRequired,
		final boolean cookieBannerEnabled,
		final String platformVersion,
		final String termsPath)
	{
		_chatEnabled = chatEnabled;
		_deviceLockRequired = deviceLockRequired;
		_cookieBannerEnabled = cookieBannerEnabled;
		_platformVersion = platformVersion;
		_termsPath = termsPath;
	}

	public boolean isChatEnabled()
	{
		return _chatEnabled;
	}

	public boolean isDeviceLockRequired()
	{
		return _deviceLockRequired;
	}

	public boolean isCookieBannerEnabled()
	{
		return _cookieBannerEnabled;
	}

	/**
	 * Always true.
	 */
	public boolean isMobileGatewayEnabled()
	{
		return true;
	}

	/**
	 * Always true.
	 */
	public boolean isSocialPushApiEnabled()
	{
		return true;
	}

	/**
	 * Always true.
	 */
	public boolean isNavigateToUrlAvailable()
	{
		return true;
	}

	@Nonnull
	public String getPlatformVersion()
	{
		return _platformVersion;
	}

	@Nonnull
	public String getTermsPath()
	{
		return _termsPath;
	}
}
