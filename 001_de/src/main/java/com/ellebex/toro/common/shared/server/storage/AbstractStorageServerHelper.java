/*
 * Turns one uploaded, downloaded or streamed image into several resized copies and hands each copy
 * to a subclass to store. The FileItem and URL entry points open a stream and pass it to the
 * InputStream variant. That variant decodes the image once, then for each requested ImageSize
 * picks a pixel box and a scaling mode, resizes with Thumbnailator and calls the abstract
 * four-argument saveImageFile. Storing and deleting report success as the string "ok" and anything
 * else as an error message, and the first failure ends the run. Deletion walks a fixed list of
 * size folders through the delete methods declared on the interface.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.util.StorageServerUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.annotation.Nonnull;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class AbstractStorageServerHelper implements StorageServerHelper {
    /**
     * Login-page logo box, applied through the fixed-box path, so the logo is always fitted to
     * 330x70.
     */
    public static final int IMAGE_NG_LOGIN_PAGE_SIZE_X = 330;
    public static final int IMAGE_NG_LOGIN_PAGE_SIZE_Y = 70;

    /**
     * Success token of the delete methods, compared after trim so a reply with a trailing newline
     * still counts.
     */
    static final String OK_RESULT = "ok";
    private static final Logger LOG = LoggerFactory.getLogger(AbstractStorageServerHelper.class);
    /*
     * size boxes for the image-files
     */
    private static final int IMAGE_BANNER_MAXIMUM_SIZE_X = 250;
    private static final int IMAGE_BANNER_MAXIMUM_SIZE_Y = 50;
    /**
     * Each X/Y pair is a box passed to Thumbnailator's size(x, y), which fits the image inside it
     * and keeps the aspect ratio: a 640x480 image in the 64x192 box comes out 64x48, because the
     * width limit is the tighter one.
     */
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
     * Upper bound for ORIGINAL copies under maxScale. A 2000x1000 image becomes 1680x840, since
     * the width ratio 0.84 is smaller than the height ratio 1.05; anything inside 1680x1050 keeps
     * its size.
     */
    private static final int MAX_IMAGE_WIDTH = 1680;
    private static final int MAX_IMAGE_HEIGHT = 1050;

    public static final int IMAGE_EMAIL_HEADER_LOGO_SIZE_X = 590;
    /**
     * Used for both sides of ICON_LARGE, and as the square side when cropping.
     */
    public static final int IMAGE_ICON_LARGE_SIZE = 50;

    /**
     * Only the ICON_SMALL box comes from here, read from the settings on every save.
     */
    protected final Settings _settings;

    AbstractStorageServerHelper(@Nonnull final Settings settings) {
        this._settings = settings;
    }

    @Override
    public SaveImageResult saveFileOnStorageServer(final FileItem item, final String basePath, final String newFilename,
            final Collection<ImageSize> sizes) {
        return saveFileOnStorageServer(item, basePath, newFilename, sizes, false);
    }

    @Override
    public SaveImageResult saveFileOnStorageServer(final FileItem item, final String basePath, final String newFilename,
            final Collection<ImageSize> sizes, final boolean squareOfImages) {
        // The format is taken from the content type first and from the file name second, before
        // the stream is opened.
        final String formatType = getFormatNameFromFileItem(item);

        try {
            final SaveImageResult result;
            // try-with-resources closes the upload stream before item.delete() below runs, so the
            // stored upload is not removed while still open.
            try (InputStream itemInputStream = item.getInputStream()) {
                result = saveFileOnStorageServer(itemInputStream, formatType, basePath,
                        newFilename, sizes, squareOfImages);
            }

            // The upload's data is removed only after a successful save; on an error result or an
            // IOException it stays with the item.
            if (result.isOk()) {
                item.delete();
            }

            return result;
        } catch (final IOException e) {
            LOG.warn("io exception:", e);
            return new SaveImageResult(e.getMessage());
        }
    }

    @Override
    public SaveImageResult saveFileOnStorageServer(final URLImageFile imageUrl, final String basePath,
            final String newFilename, final Collection<ImageSize> sizes, final boolean squareOfImages) {

        // Opening the connection and reading from it both throw IOException, which becomes a
        // failed result carrying the exception message.
        try (InputStream fileInputStream = imageUrl.getConnection().getInputStream()) {

            return saveFileOnStorageServer(fileInputStream, imageUrl.getFormatType(), basePath, newFilename, sizes,
                    squareOfImages);
        } catch (final IOException e) {
            LOG.warn("io exception:", e);
            return new SaveImageResult(e.getMessage());
        }

    }

    /**
     * Sizes are handled in the fixed order below, whatever order the collection has. A failing
     * size returns at once and leaves copies already written for earlier sizes in place. An empty
     * collection writes nothing and still returns "ok" with the source dimensions.
     */
    @Override
    public SaveImageResult saveFileOnStorageServer(
            final InputStream imgInputStream, final String formatTypeInput, final String basePath,
            final String newFilename, final Collection<ImageSize> sizes,final boolean squareOfImagess
    ) {
        String formatType = formatTypeInput;

        final BufferedImage img;
        try {
            // scale(1D) decodes the stream at its original dimensions; unreadable data surfaces as
            // IOException here.
            img = Thumbnails.of(imgInputStream).scale(1D).asBufferedImage();
        } catch (final IOException e) {
            LOG.warn("io exception:", e);
            return new SaveImageResult(e.getMessage());
        }

        if (img == null) {
            return new SaveImageResult("Error by file-reading. Maybe file is corrupted.");
        }

        // GIF input is written as PNG. The assert expects newFilename to end in .png already, as
        // getExtension gives for a .gif name; with assertions enabled any other ending fails here.
        if (formatType.equals("gif")) {
            formatType = "png";
            assert newFilename.substring(newFilename.lastIndexOf(".")).equalsIgnoreCase(".png");
        }

        // ORIGINAL uses maxScale, so only images larger than 1680x1050 are reduced.
        if (sizes.contains(ImageSize.ORIGINAL)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, basePath), newFilename, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT, true);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.X_SMALL)) {
            final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.X_SMALL, basePath);
            final String result;
            // Only X_SMALL, SMALL and ICON_LARGE react to the square flag; every other size
            // ignores it.
            if (squareOfImagess) {
                result = saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_X_SMALL_SIZE_X);
            } else {
                // Without the square flag, X_SMALL is fitted into the 35x47 box.
                result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_X_SMALL_SIZE_X, IMAGE_X_SMALL_SIZE_Y, false);
            }

            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.SMALL)) {
            final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.SMALL, basePath);
            final String result;

            if (squareOfImagess) {
                result = saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_SMALL_SIZE_X);
            } else {
                result = saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_SMALL_SIZE_X, IMAGE_SMALL_SIZE_Y, false);
            }

            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.NORMAL)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.NORMAL, basePath), newFilename, IMAGE_NORMAL_SIZE_X,
                    IMAGE_NORMAL_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.LARGE)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.LARGE, basePath), newFilename, IMAGE_LARGE_SIZE_X,
                    IMAGE_LARGE_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.BIG)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.BIG, basePath), newFilename, IMAGE_BIG_SIZE_X,
                    IMAGE_BIG_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.ICON)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.ICON, basePath), newFilename, IMAGE_ICON_SIZE_X,
                    IMAGE_ICON_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.ICON_LARGE)) {
            final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_LARGE, basePath);


            final String result = (
                    squareOfImagess
                            ? saveSquareImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_LARGE_SIZE)
                            : saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_LARGE_SIZE, IMAGE_ICON_LARGE_SIZE, false)
            );

            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }

        if (sizes.contains(ImageSize.ICON_SMALL)) {
            final String fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_SMALL, basePath);

            // Box read from the settings instead of a constant.
            final String result = saveImageFile(img, formatType, fullBasePath, newFilename, _settings.getImageIconSmallSizeX(), _settings.getImageIconSmallSizeY(), false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.LOGO)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.LOGO, basePath), newFilename, IMAGE_LOGO_SIZE_X,
                    IMAGE_LOGO_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.LOGO_SMALL)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.LOGO_SMALL, basePath), newFilename,
                    IMAGE_LOGO_SMALL_SIZE_X, IMAGE_LOGO_SMALL_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        // BANNER uses maxScale: a 200x40 banner stays unchanged, while 500x50 becomes 250x25.
        if (sizes.contains(ImageSize.BANNER)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.BANNER, basePath), newFilename,
                    IMAGE_BANNER_MAXIMUM_SIZE_X, IMAGE_BANNER_MAXIMUM_SIZE_Y, true);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        // ORIGINAL_UNSCALED skips resizing and passes the decoded image straight to the subclass.
        if (sizes.contains(ImageSize.ORIGINAL_UNSCALED)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.ORIGINAL_UNSCALED, basePath), newFilename);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        if (sizes.contains(ImageSize.NG_LOGIN_PAGE_LOGO)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.NG_LOGIN_PAGE_LOGO, basePath), newFilename,
                    IMAGE_NG_LOGIN_PAGE_SIZE_X, IMAGE_NG_LOGIN_PAGE_SIZE_Y, false);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        // With Integer.MAX_VALUE as height, only the width limits: 1180x300 becomes 590x150, and
        // images up to 590 wide keep their size.
        if (sizes.contains(ImageSize.EMAIL_HEADER_LOGO)) {
            final String result = saveImageFile(img, formatType,
                    ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, basePath), newFilename,
                    IMAGE_EMAIL_HEADER_LOGO_SIZE_X, Integer.MAX_VALUE, true);
            if (!result.trim().equals("ok")) {
                return new SaveImageResult(result);
            }
        }
        // Width and height are those of the decoded source image, not of any resized copy.
        return new SaveImageResult("ok", newFilename, img.getWidth(), img.getHeight());
    }

    /**
     * size(w, w) with crop(CENTER) fills the square and trims the overflow evenly from both sides.
     * A 300x200 image at side 35 ends up as its middle 200x200 region scaled to 35x35.
     */
    private String saveSquareImageFile(final BufferedImage img, final String formatType, final String fullBasePath, final String filename, final int squareWidth) {
        final Thumbnails.Builder<BufferedImage> toSave = Thumbnails.of(img).size(squareWidth, squareWidth).crop(Positions.CENTER);

        try {
            return saveImageFile(toSave.asBufferedImage(), formatType, fullBasePath, filename);
        } catch (final IOException e) {
            return "Error while saving square image.";
        }
    }

    /**
     * With maxScale the image is only ever reduced to fit the box; without it, size() always fits
     * it to the box.
     */
    private String saveImageFile(final BufferedImage img, final String formatType, final String fullBasePath, final String filename,
            final int scaleX, final int scaleY, final boolean maxScale) {
        final Thumbnails.Builder<BufferedImage> toSave = Thumbnails.of(img);
        if (maxScale) {

            // Both sides must be within the limits to skip resizing. 300x40 against 250x50 is
            // still resized, to 250x33.
            if (img.getHeight() <= scaleY && img.getWidth() <= scaleX) {
                // if already smaller than limits: keep original size
                toSave.scale(1);
            } else {
                // Try to scale to limits
                try {
                    toSave.size(scaleX, scaleY);
                    // keepAspectRatio(true) keeps the result inside both limits without distorting
                    // it.
                    toSave.keepAspectRatio(true);
                } catch (final IllegalArgumentException e) {
                    // Thumbnailator rejects box values it cannot use with
                    // IllegalArgumentException; that is reported here as an error message.
                    return "Error while scaling. The image size is not allowed.";
                }
            }
        } else {
            // Fixed-box sizes always go through size(), so the output fits the box whatever the
            // source dimensions.
            toSave.size(scaleX, scaleY);
        }

        try {
            // The resize happens in asBufferedImage(); the subclass's result string is returned
            // unchanged.
            return saveImageFile(toSave.asBufferedImage(), formatType, fullBasePath, filename);
        } catch (final IOException e) {
            return "Error when saving scaled image to storageserver";
        }
    }

    /**
     * Subclass hook that stores an already-resized image under fullBasePath and filename. It must
     * return "ok" on success, because every caller above compares with that string.
     */
    abstract protected String saveImageFile(final BufferedImage img, final String formatType,
            final String fullBasePath, final String filename);

    @Override
    public String deleteFileOnStorageServer(final String basePath, final String filename) {
        // Soft delete: the subclass may move files to trash instead of removing them.
        return internalDeleteFileOnStorageServer(basePath, filename, false);
    }

    @Override
    public String deleteFileOnStorageServerPermanently(final String basePath, final String filename) {
        // Forces removal even where a soft delete would trash the file.
        return internalDeleteFileOnStorageServer(basePath, filename, true);
    }

    @Nonnull
    private String internalDeleteFileOnStorageServer(final String basePath, final String filename,
            final boolean permanently) {
        // Visits nine size folders in this order. The first non-ok result is returned at once, and
        // later folders are not attempted.
        for (final ImageSize type : ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.X_SMALL, ImageSize.SMALL,
                ImageSize.NORMAL, ImageSize.LARGE, ImageSize.BIG, ImageSize.ICON, ImageSize.ICON_SMALL,
                ImageSize.BANNER)) {
            final String result = permanently
                    ? deleteGenericFileOnStorageServerPermanently(ImageUrlUtil.getImagePath(type, basePath), filename)
                    : deleteGenericFileOnStorageServer(ImageUrlUtil.getImagePath(type, basePath), filename);
            if (!result.trim().equals(OK_RESULT)) {
                return result;
            }
        }

        return OK_RESULT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormatNameFromFileItem(final FileItem item) {
        // A content type that StorageServerUtil cannot map yields null, and the file name's
        // extension is used instead.
        final String result = StorageServerUtil.getFormatNameFromContentType(item.getContentType());
        if (result != null) {
            return result;
        }
        final String filename = item.getName();
        return getFormatNameFromFilename(filename);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormatNameFromFilename(final String filename) {
        // Text after the last dot, lowercased: "photo.JPG" gives "jpg". A name without a dot gives
        // the whole name lowercased, because lastIndexOf returns -1 and substring starts at 0.
        return filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
    }

    /**
     * Takes the text from the last dot on, lowercased, so "scan.TIFF" gives ".tiff". A name with
     * no dot makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    @Override
    public String getExtension(final String filename) {
        // filename is like: "foo.gif"
        final String ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
        // This mapping matches the GIF-to-PNG conversion during saving, so names built with it
        // agree with the written format.
        if (ext.equals(".gif")) {
            // gif images are stored as png
            return ".png";
        } else {
            return ext;
        }
    }
}
