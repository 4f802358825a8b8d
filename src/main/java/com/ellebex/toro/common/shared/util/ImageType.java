package com.ellebex.toro.common.shared.util;

import javax.annotation.Nonnull;

/**
 * Each type is a path segment ending in '/'. It follows the size segment, so the file name can be
 * appended directly.
 */
public enum ImageType
{
	USER_IMAGE("user/"),
	ALBUM_IMAGE("album/"),
	MDL_ALBUM_IMAGE("mdlalbum/"),
	ENTITY_IMAGE("entity/"),
	/**
	 * Profile images for the custom start pages.
	 */
	STARTPAGE_PROFILE_IMAGE("startpageprofiles/"),
	/**
	 * Logo for the Next Generation login page.
	 */
	NG_LOGIN_PAGE_LOGO("ngloginpage/"),
	/**
	 * The logo for the Next Generation App Switcher.
	 */
	APP_SWITCHER_LOGO("appSwitcherLogo/"),
	/**
	 * The logo for the Next Generation App Switcher, if a custom logo is used.
	 */
	CUSTOM_APP_SWITCHER_LOGO("customAppSwitcherLogo/"),
	EMAIL_HEADER_LOGO("emailHeaderLogo/");

	private final String _path;

	private ImageType(@Nonnull final String path)
	{
		_path = path;
	}

	@Nonnull
	public String getPath()
	{
		return _path;
	}
}
