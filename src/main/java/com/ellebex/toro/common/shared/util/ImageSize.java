/*
 * Each constant carries a folder segment ending in "/", which ImageUrlUtil places directly after
 * "images/" when it builds paths; getPath is package-private, so only code in this package reads
 * it.
 */
package com.ellebex.toro.common.shared.util;

import javax.annotation.Nonnull;

public enum ImageSize
{
	ORIGINAL("original/"),
	X_SMALL("xsmall/"),
	SMALL("small/"),
	NORMAL("normal/"),
	BIG("big/"),
	LARGE("large/"),
	ICON_SMALL("iconsmall/"),
	ICON("icon/"),
	ICON_LARGE("iconlarge/"),
	LOGO_SMALL("logosmall/"),
	LOGO("logo/"),
	BANNER("banner/"),
	ORIGINAL_UNSCALED("originalunscaled/"),
	NG_LOGIN_PAGE_LOGO("ngloginpagelogo/"),
	EMAIL_HEADER_LOGO("emailHeaderLogo/");

	private final String _path;

	private ImageSize(@Nonnull final String path)
	{
		_path = path;
	}

	@Nonnull
	String getPath()
	{
		return _path;
	}
}
