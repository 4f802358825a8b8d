/*
 * Builds image paths as "images/" plus a size folder, a type folder and a file name, and turns
 * them into URLs by prefixing a static server base. The base starts as a relative default and is
 * replaced by setImageServerUrl, which the StaticsSpringifier constructor calls with the
 * configured imageServerUrl, so URLs built earlier use the default. Blank file names fall back to
 * default files ending in ".png?v=10". Banner and app switcher logo names that are already
 * external, meaning they start with "/" or contain "://", are returned unchanged.
 */
package com.ellebex.toro.common.shared.util;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageUrlUtil
{
	private static final String FILE_TYPE_PATH = "filetype/";
	private static final String DEFAULT_EXTENSION = ".png";

	private static final String DEFAULT_NAME = "default";
	private static final String DEFAULT_ENTITY_DESIGN_IMAGE_PREFIX = DEFAULT_NAME + "_";
	private static final String BASE_IMAGE_PATH = "images/";

	private static final String DEFAULT_IMAGE_VERSION = "10";
	private static final String DEFAULT_SUFFIX = DEFAULT_EXTENSION + "?v=" + DEFAULT_IMAGE_VERSION;
	private static final String LOCK_PNG = "lock" + DEFAULT_SUFFIX;
	/**
	 * {@link StaticsSpringifier} configures this field.
	 */
	private static String _imageServer = "../../../storageserver/";

	/**
	 * Called by the constructor of {@link StaticsSpringifier}.
	 */
	public static void setImageServerUrl(final String server)
	{
		// Replaces the static base for every URL built after this call.
		_imageServer = server;
		return;
	}

	public static String appendServer(final String path)
	{
		return _imageServer + path;
	}

	public static String getImagePath(final String size, final String imagePath)
	{
		// Plain concatenation, so each segment must carry its own trailing slash: "small/" and
		// "user/" give "images/small/user/".
		return BASE_IMAGE_PATH + size + imagePath;
	}

	public static String getImageUrl(final String size, final String imagePath)
	{
		return appendServer(getImagePath(size, imagePath));
	}

	public static String getImagePath(final ImageSize size, final String imageTypePath)
	{
		return getImagePath(size.getPath(), imageTypePath);
	}

	public static String getImagePath(final ImageSize size, final ImageType imageType)
	{
		return getImagePath(size.getPath(), imageType.getPath());
	}

	public static String getImageUrl(final ImageSize size, final ImageType imageType)
	{
		return appendServer(getImagePath(size, imageType));
	}

	public static String getImagePath(final ImageSize size, final ImageType imageType, @Nullable final String image)
	{
		// A blank image name yields the default file, so SMALL, USER_IMAGE and null give
		// "images/small/user/default.png?v=10".
		return getImagePath(size, imageType) + imageOrDefault(image);
	}

	public static String getImageUrl(final ImageSize size, final ImageType imageType, @Nullable final String image)
	{
		return appendServer(getImagePath(size, imageType, image));
	}

	public static String getFullFileTypeImageUrl(final String imagePath)
	{
		// No ImageSize is involved: "pdf.png" gives the server base plus
		// "images/filetype/pdf.png".
		return getImageUrl(FILE_TYPE_PATH, imagePath);
	}

	@Nonnull
	public static String imageOrDefault(@Nullable final String image)
	{
		if (!StringUtil.isBlank(image))
		{
			return image;
		}
		else
		{
			return DEFAULT_NAME + DEFAULT_SUFFIX;
		}
	}

	static String entityImageOrDefault(final EntityType type, final String image)
	{
		if (!StringUtil.isBlank(image))
		{
			return image;
		}
		else
		{
			// The fallback depends on the entity type name: "default_" + name + ".png?v=10".
			return DEFAULT_ENTITY_DESIGN_IMAGE_PREFIX + type.getName() + DEFAULT_SUFFIX;
		}
	}

	public static String entityNotVisibleImagePath()
	{
		return LOCK_PNG;
	}

	public static String getFullOriginalUserImageUrl(final String image)
	{
		return getImageUrl(ImageSize.ORIGINAL, ImageType.USER_IMAGE, image);
	}

	@Nonnull
	public static String getFullSmallUserImageUrl(final String image)
	{
		return getImageUrl(ImageSize.SMALL, ImageType.USER_IMAGE, image);
	}

	public static String getFullXSmallUserImageUrl(final String image)
	{
		return getImageUrl(ImageSize.X_SMALL, ImageType.USER_IMAGE, image);
	}

	public static String getFullEntityImageUrl(final EntityType type, final ImageSize size, @Nullable final String image)
	{
		// Uses entityImageOrDefault rather than imageOrDefault, so a blank image gets the default
		// file for that type.
		return getImageUrl(size, ImageType.ENTITY_IMAGE) + entityImageOrDefault(type, image);
	}

	public static String getFullEntitySlideshowImageUrl(final EntityType type, final ImageSize size, final String image)
	{
		// A blank image falls back to "slideshow_" + type name + ".png?v=10".
		return getImageUrl(size, ImageType.ENTITY_IMAGE) + (StringUtil.isBlank(image) ? "slideshow_" + type.getName() + DEFAULT_SUFFIX : image);
	}

	public static String getFullAlbumImageUrl(final ImageSize size, final String image)
	{
		// Album images go to the "mdlalbum/" folder of MDL_ALBUM_IMAGE, not to ALBUM_IMAGE.
		return getImageUrl(size, ImageType.MDL_ALBUM_IMAGE, image);
	}

	/**
	 * Creates The url to the banner image of an entity. Returns the filename unchanged, if it is an external url already.
	 */
	public static String getFullEntityBannerUrl(String filename)
	{
		if (isExternalEntityDesignImage(filename))
		{
			return filename;
		}
		else
		{
			return getImageUrl(ImageSize.BANNER, ImageType.ENTITY_IMAGE, filename);
		}
	}

	/**
	 * Creates The url to the original banner image of an entity. Returns the filename unchanged, if it is an external url already.
	 */
	public static String getOriginalEntityBannerUrl(String filename)
	{
		if (isExternalEntityDesignImage(filename))
		{
			return filename;
		}
		else
		{
			return getImageUrl(ImageSize.ORIGINAL, ImageType.ENTITY_IMAGE, filename);
		}
	}

	/**
	 * Detects if a filename of a entity image is not a local onx image, but an external URL.
	 */
	private static boolean isExternalEntityDesignImage(@Nullable final String imageFilename)
	{
		if (imageFilename == null)
		{
			return false;
		}
		final String cleanedFilename = imageFilename.trim().toLowerCase();
		return cleanedFilename.startsWith("/") // absolute path
				|| cleanedFilename.contains("://"); // URL with protocol
	}

	/**
	 * Creates the url to the app switcher logo. Returns the filename unchanged, if it is an external url already.
	 */
	@Nonnull
	public static String getAppSwitcherLogoUrl(@Nullable final String filename)
	{
		if (isExternalEntityDesignImage(filename))
		{
			return filename;
		}
		else
		{
			// A non-blank name gets ".svg" appended, while a blank one is passed on unchanged so
			// that imageOrDefault supplies the default PNG.
			return getImageUrl(ImageSize.ICON_LARGE, ImageType.APP_SWITCHER_LOGO, StringUtil.isBlank(filename) ? filename : filename + ".svg");
		}
	}

	@Nonnull
	public static String getCustomAppSwitcherLogoUrl(@Nullable final String filename)
	{
		// Unlike getAppSwitcherLogoUrl, this applies no external-URL check and no ".svg"
		// extension.
		return getImageUrl(ImageSize.ICON_LARGE, ImageType.CUSTOM_APP_SWITCHER_LOGO, filename);
	}

}
