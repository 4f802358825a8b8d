/*
 * Turns one uploaded or fetched image into a set of stored variants, one per requested ImageSize,
 * and removes those variants again. The URL and multipart overloads only open a stream and pass it
 * to the InputStream overload. That overload decodes the image once, then walks the sizes in a
 * fixed order, resizing, bounding or square-cropping each variant through the private helpers.
 * Every variant ends in the abstract four-argument saveImageFile that a subclass implements for
 * the actual write. Results are plain strings in which only "ok" after trimming means success, and
 * the first other string aborts the whole operation.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.util.StorageServerUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Objects;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public abstract class AbstractStorageServerHelper implements StorageServerHelper {

	public static final int IMAGE_NG_LOGIN_PAGE_SIZE_X = 330;
	public static final int IMAGE_NG_LOGIN_PAGE_SIZE_Y = 70;

	/**
	 * Only the width is bounded for EMAIL_HEADER_LOGO: the height passed is Integer.MAX_VALUE with
	 * aspect ratio kept, so a 1180x200 logo becomes 590x100 and a 400x80 one stays unchanged.
	 */
	public static final int IMAGE_EMAIL_HEADER_LOGO_SIZE_X = 590;

	public static final int IMAGE_ICON_LARGE_SIZE = 50;

	private static final Logger LOG = LoggerFactory.getLogger(AbstractStorageServerHelper.class);
	/**
	 * Every step's result is trimmed and compared with this value; any other string is treated as
	 * an error message and handed back to the caller as is.
	 */
	static final String OK_RESULT = "ok";

	// image sizes
	private static final int IMAGE_BANNER_MAXIMUM_SIZE_X = 250;
	private static final int IMAGE_BANNER_MAXIMUM_SIZE_Y = 50;

	private static final int IMAGE_SMALL_SIZE_X = 64;
	private static final int IMAGE_SMALL_SIZE_Y = 192;
	private static final int IMAGE_X_SMALL_SIZE_X = 35;
	private static final int IMAGE_X_SMALL_SIZE_Y = 47;

	private static final int IMAGE_LARGE_SIZE_X = 224;
	private static final int IMAGE_LARGE_SIZE_Y = 672;

	private static final int IMAGE_NORMAL_SIZE_X = 64;
	private static final int IMAGE_NORMAL_SIZE_Y = 192;

	private static final int IMAGE_LOGO_SIZE_X = 64;
	private static final int IMAGE_LOGO_SIZE_Y = 192;

	private static final int IMAGE_BIG_SIZE_X = 150;
	private static final int IMAGE_BIG_SIZE_Y = 450;

	private static final int IMAGE_ICON_SIZE_X = 35;
	private static final int IMAGE_ICON_SIZE_Y = 35;

	private static final int IMAGE_LOGO_SMALL_SIZE_X = 64;
	private static final int IMAGE_LOGO_SMALL_SIZE_Y = 192;

	/**
	 * Upper bound for the ORIGINAL variant, applied with maxScale, so a 3360x2100 upload is stored
	 * at 1680x1050 while an 800x600 one keeps its size.
	 */
	private static final int MAX_IMAGE_WIDTH = 1680;
	private static final int MAX_IMAGE_HEIGHT = 1050;

	private static final int IMAGE_ICON_SMALL_SIZE_X = 16;
	private static final int IMAGE_ICON_SMALL_SIZE_Y = 16;

	@Override
	public SaveImageResult saveFileOnStorageServer(final URLImageFile imageUrl, final String basePath,
			final String newFilename, final Collection<ImageSize> sizes, final boolean squareOfImages) {
		// The try-with-resources closes the connection's stream after all variants are written; an
		// IOException from opening or closing it becomes a failed result carrying the exception
		// message.
		try (InputStream fileInputStream = imageUrl.getConnection().getInputStream()) {
			return saveFileOnStorageServer(fileInputStream, imageUrl.getFormatType(), basePath, newFilename, sizes,
					squareOfImages);
		} catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final MultipartFile file, final String basePath,
			final String newFilename, final Collection<ImageSize> sizes, final boolean squareOfImages) {
		// The format is resolved from the upload's metadata before the stream is opened, so the
		// same format string is used for every variant.
		final String formatType = getFormatNameFromMultipartFile(file);
		try (InputStream fileInputStream = file.getInputStream()) {
			return saveFileOnStorageServer(fileInputStream, formatType, basePath, newFilename, sizes, squareOfImages);
		} catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final InputStream imgInputStream, final String formatTypeInput,
			final String basePath, final String newFilename, final Collection<ImageSize> sizes,
			final boolean squareOfImages) {
		String formatType = formatTypeInput;
		final BufferedImage img;
		try {
			// Scaling by 1.0 just decodes the stream into a full-size image; every variant below
			// is derived from this single in-memory copy rather than from the stream.
			img = Thumbnails.of(imgInputStream).scale(1.0).asBufferedImage();
		} catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}

		if (img == null) {
			return new SaveImageResult("Error by file-reading. Maybe file is corrupted.");
		}

		// GIF input is always re-encoded as PNG, matching getExtension mapping ".gif" to ".png".
		// The assert, checked only when assertions are enabled, expects the caller to have already
		// given newFilename a ".png" ending. formatTypeInput must be non-null for this comparison.
		if (formatType.equals("gif")) {
			formatType = "png";
			assert (newFilename.substring(newFilename.lastIndexOf(".")).equalsIgnoreCase(".png"));
		}

		// Variants are written in this fixed order regardless of the collection's order. A failure
		// returns at once, and variants already written earlier in the sequence are not removed
		// here.
		if (sizes.contains(ImageSize.ORIGINAL)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, basePath), newFilename, MAX_IMAGE_WIDTH,
					MAX_IMAGE_HEIGHT, true);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.X_SMALL)) {
			final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.X_SMALL, basePath);
			final String result;
			// squareOfImages affects only X_SMALL, SMALL and ICON_LARGE; all other sizes ignore
			// it. In square mode only the X dimension is used as the edge length.
			if (squareOfImages) {
				result = saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_X_SMALL_SIZE_X);
			} else {
				result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_X_SMALL_SIZE_X,
						IMAGE_X_SMALL_SIZE_Y, false);
			}
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.SMALL)) {
			final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.SMALL, basePath);
			final String result;
			if (squareOfImages) {
				result = saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_SMALL_SIZE_X);
			} else {
				result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_SMALL_SIZE_X,
						IMAGE_SMALL_SIZE_Y, false);
			}
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.NORMAL)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.NORMAL, basePath), newFilename, IMAGE_NORMAL_SIZE_X,
					IMAGE_NORMAL_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.LARGE)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.LARGE, basePath), newFilename, IMAGE_LARGE_SIZE_X,
					IMAGE_LARGE_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.BIG)) {
			final String result = saveImageFile(img, formatType, ImageUrlUtil.getImagePath(ImageSize.BIG, basePath),
					newFilename, IMAGE_BIG_SIZE_X, IMAGE_BIG_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.ICON)) {
			final String result = saveImageFile(img, formatType, ImageUrlUtil.getImagePath(ImageSize.ICON, basePath),
					newFilename, IMAGE_ICON_SIZE_X, IMAGE_ICON_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}

		if (sizes.contains(ImageSize.ICON_LARGE)) {
			final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_LARGE, basePath);
			final String result;
			if (squareOfImages) {
				result = saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_LARGE_SIZE);
			} else {
				// Without square mode ICON_LARGE fits the image into a 50x50 box instead of
				// cropping it to exactly 50x50.
				result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_LARGE_SIZE,
						IMAGE_ICON_LARGE_SIZE, false);
			}
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}

		if (sizes.contains(ImageSize.ICON_SMALL)) {
			final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_SMALL, basePath);
			final String result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_SMALL_SIZE_X,
					IMAGE_ICON_SMALL_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}

		if (sizes.contains(ImageSize.LOGO)) {
			final String result = saveImageFile(img, formatType, ImageUrlUtil.getImagePath(ImageSize.LOGO, basePath),
					newFilename, IMAGE_LOGO_SIZE_X, IMAGE_LOGO_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.LOGO_SMALL)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.LOGO_SMALL, basePath), newFilename, IMAGE_LOGO_SMALL_SIZE_X,
					IMAGE_LOGO_SMALL_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.BANNER)) {
			// BANNER uses maxScale, so an image larger than 250x50 is shrunk while a smaller one
			// is stored at its own size.
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.BANNER, basePath), newFilename,
					IMAGE_BANNER_MAXIMUM_SIZE_X, IMAGE_BANNER_MAXIMUM_SIZE_Y, true);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.ORIGINAL_UNSCALED)) {
			// This call goes straight to the subclass writer, so the decoded image is stored with
			// no resizing at all, unlike ORIGINAL, which is bounded by MAX_IMAGE_WIDTH and
			// MAX_IMAGE_HEIGHT.
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.ORIGINAL_UNSCALED, basePath), newFilename);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.NG_LOGIN_PAGE_LOGO)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.NG_LOGIN_PAGE_LOGO, basePath), newFilename,
					IMAGE_NG_LOGIN_PAGE_SIZE_X, IMAGE_NG_LOGIN_PAGE_SIZE_Y, false);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		if (sizes.contains(ImageSize.EMAIL_HEADER_LOGO)) {
			final String result = saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, basePath), newFilename,
					IMAGE_EMAIL_HEADER_LOGO_SIZE_X, Integer.MAX_VALUE, true);
			if (!result.trim().equals(OK_RESULT)) {
				return new SaveImageResult(result);
			}
		}
		// The reported width and height are those of the decoded source image, not of any stored
		// variant.
		return new SaveImageResult(OK_RESULT, newFilename, img.getWidth(), img.getHeight());
	}

	/**
	 * Builds a squareWidth x squareWidth variant by resizing and cutting off the overflow evenly
	 * around the center; for example, a 200x100 image with squareWidth 64 yields 64x64 taken from
	 * the middle. An IOException yields a fixed message, and the exception is not logged.
	 */
	private String saveSquareImageFile(final BufferedImage img, final String formatType, final String fullBasePath,
			final String filename, final int squareWidth) {
		final Thumbnails.Builder<BufferedImage> toSave;
		toSave = Thumbnails.of(img);
		toSave.size(squareWidth, squareWidth).crop(Positions.CENTER);
		try {
			return saveImageFile(toSave.asBufferedImage(), formatType, fullBasePath, filename);
		} catch (final IOException e) {
			return "Error while saving square image.";
		}
	}

	/**
	 * With maxScale the image is resized only when one of its edges exceeds the box, keeping the
	 * aspect ratio. For example, a 500x50 banner into 250x50 becomes 250x25, and a 100x40 one is
	 * kept unchanged by scale(1.0). Without maxScale the size box is applied regardless of the
	 * source dimensions.
	 */
	private String saveImageFile(final BufferedImage img, final String formatType, final String fullBasePath,
			final String filename, final int scaleX, final int scaleY, final boolean maxScale) {
		final Thumbnails.Builder<BufferedImage> toSave;
		toSave = Thumbnails.of(img);

		if (maxScale) {
			if (img.getHeight() > scaleY || img.getWidth() > scaleX) {
				try {
					toSave.size(scaleX, scaleY);
					toSave.keepAspectRatio(true);
				} catch (final IllegalArgumentException e) {
					return "Error while scaling. The image size is not allowed.";
				}
			} else {
				toSave.scale(1.0);
			}
		} else {
			toSave.size(scaleX, scaleY);
		}

		try {
			return saveImageFile(toSave.asBufferedImage(), formatType, fullBasePath, filename);
		} catch (final IOException e) {
			return "Error when saving scaled image to storageserver";
		}
	}

	/**
	 * Subclass hook that writes an already prepared image under fullBasePath/filename. It must
	 * return "ok" (surrounding whitespace allowed) on success and otherwise an error message,
	 * which the save flow returns to its caller.
	 */
	protected abstract String saveImageFile(final BufferedImage img, final String formatType, final String fullBasePath,
			final String filename);

	@Override
	public String deleteFileOnStorageServer(final String basePath, final String filename) {
		return internalDeleteFileOnStorageServer(basePath, filename, false);
	}

	@Override
	public String deleteFileOnStorageServerPermanently(final String basePath, final String filename) {
		return internalDeleteFileOnStorageServer(basePath, filename, true);
	}

	/**
	 * Only these nine size folders are visited; ICON_LARGE, LOGO, LOGO_SMALL, ORIGINAL_UNSCALED,
	 * NG_LOGIN_PAGE_LOGO and EMAIL_HEADER_LOGO variants are left in place. A null result counts as
	 * success, and the first non-"ok" result stops the loop and is returned.
	 */
	private String internalDeleteFileOnStorageServer(final String basePath, final String filename,
			final boolean permanently) {
		for (final ImageSize type : ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.X_SMALL, ImageSize.SMALL,
				ImageSize.NORMAL, ImageSize.LARGE, ImageSize.BIG, ImageSize.ICON, ImageSize.ICON_SMALL,
				ImageSize.BANNER)) {
			final String result = permanently
					? deleteGenericFileOnStorageServerPermanently(ImageUrlUtil.getImagePath(type, basePath), filename)
					: deleteGenericFileOnStorageServer(ImageUrlUtil.getImagePath(type, basePath), filename);
			if (result != null && !result.trim().equals(OK_RESULT)) {
				return result;
			}
		}
		return OK_RESULT;
	}

	@Override
	public String getFormatNameFromMultipartFile(final MultipartFile file) {
		// The content type is tried first. Only when it gives no format does the name decide: the
		// original filename if present, otherwise the form field name.
		final String result = StorageServerUtil.getFormatNameFromContentType(file.getContentType());
		if (result != null) {
			return result;
		}
		// try to extract it from filename.
		final String filename = Objects.requireNonNullElse(file.getOriginalFilename(), file.getName());
		return getFormatNameFromFilename(filename);
	}

	@Override
	public String getFormatNameFromFilename(final String filename) {
		// Returns the lower-cased text after the last dot, so "Photo.JPG" gives "jpg"; with no
		// dot, lastIndexOf returns -1 and the whole name is lower-cased, so "PHOTO" gives "photo".
		return filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
	}

	@Override
	public String getExtension(final String filename) {
		// Keeps the leading dot, so "Logo.GIF" gives ".gif" and then ".png" below. The filename
		// must contain a dot, because substring(-1) throws for a name without one.
		final String ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
		// gifs are converted to pngs
		if (ext.equals(".gif")) {
			return ".png";
		}
		return ext;
	}
}
