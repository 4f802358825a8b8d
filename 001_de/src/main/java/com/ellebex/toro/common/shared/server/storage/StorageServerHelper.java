package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.common.collect.ImmutableSet;

import java.io.InputStream;
import java.util.Collection;

import javax.annotation.Nonnull;

import org.apache.commons.fileupload.FileItem;

/**
 * Implements operations to interact with storage server.
 * <p>
 * {@link #saveFileOnStorageServer(org.apache.commons.fileupload.FileItem, String, String, java.util.Collection)}
 * and {@link #deleteGenericFileOnStorageServer(String, String)} operate on storage server requested via REST Call.
 * Please check {@link de.braretix.onx.common.shared.server.util.StorageServerUtil} for more details about how images
 * should appear.
 */
public interface StorageServerHelper {

    /**
     * Default variant set. LOGO, BANNER, ICON and the other special sizes are not included and
     * must be requested explicitly.
     */
    ImmutableSet<ImageSize> DEFAULT_IMAGE_SIZES = ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.X_SMALL,
            ImageSize.SMALL, ImageSize.NORMAL, ImageSize.BIG, ImageSize.LARGE, ImageSize.ICON_SMALL);

    /**
     * Saves supplied input stream onto the storage server.
     * @param input to save
     * @param basePath Path where the file should be saved
     * @param newFilename A new filename for the file
     * @return "ok" if file was successfully saved, error message otherwise
     */
    @Nonnull
    String saveGenericFileOnStorageServer(@Nonnull final InputStream input, @Nonnull final String basePath,
            @Nonnull final String newFilename);

    /**
     * Saves supplied <b>image</b> onto the storage server. The new image will be scaled according to the
     * requested sizes.
     *
     * To save a getImage without scaling call {@link #saveFileOnStorageServer(org.apache.commons.fileupload.FileItem, String, String, java.util.Collection)}
     * only with an image size, that is not scaled:<br/>
     * e.g.: <code>saveFileOnStorageServer(fileItem, basePath, newName, {@link ImageSize#ORIGINAL_UNSCALED})</code>
     * @param item to save
     * @param basePath Path where the file should be saved
     * @param newFilename A new filename for the file
     * @return "ok" if file was successfully saved, error message otherwise
     */
    public SaveImageResult saveFileOnStorageServer(final FileItem item, final String basePath, final String newFilename,
                                                   final Collection<ImageSize> sizes);

    /**
     * Saves supplied <b>image</b> onto the storage server.
     *
     * The new image will be scaled according to the requested sizes. If isSquare is set, some sizes
     * are cropped to a centered square.
     * @param item to save
     * @param basePath Path where the file should be saved
     * @param newFilename A new filename for the file
     *
     * @return "ok" if file was successfully saved, error message otherwise
     */
    public SaveImageResult saveFileOnStorageServer(final FileItem item, final String basePath,
                                                   final String newFilename, final Collection<ImageSize> sizes, boolean isSquare);

    /**
     * Same as the FileItem variant, but reads from the URL's connection. The format comes from
     * imageUrl, and the boolean selects square cropping.
     */
    public SaveImageResult saveFileOnStorageServer(
            final URLImageFile imageUrl, final String basePath, final String newFilename, Collection<ImageSize> sizes, boolean b);

    /**
     * Deletes a file or image on the storage server.
     *
     * When the property {@link de.braretix.onx.common.business.StorageServerConfig#isTrashEnabled()} is true,
     * the file will be moved to a "trash" directory.
     * @param basePath Path where the file should be saved
     * @param filename to delete
     * @return "ok" if file was successfully deleted, error message otherwise
     */
    String deleteFileOnStorageServer(final String basePath, final String filename);

    /**
     * Deletes a file or image on the storage server. Enforce permanent deletion even if property
     * {@link de.braretix.onx.common.business.StorageServerConfig#isTrashEnabled()} is true.
     *
     * @param basePath Path where the file should be saved
     * @param filename to delete
     *
     * @return "ok" if file was successfully deleted, error message otherwise
     */
    String deleteFileOnStorageServerPermanently(final String basePath, final String filename);

    /**
     * Removes one file at an exact path. When trash is enabled, the implementation moves the file
     * to trash instead.
     */
    String deleteGenericFileOnStorageServer(final String fullBasePath, final String filename);

    /**
     * Always deletes outright, even when trash is enabled.
     */
    public String deleteGenericFileOnStorageServerPermanently(final String fullBasePath, final String filename);

    /**
     * Moves a file to the trash directory.
     * @param fullBasePath the base path
     * @param filename the filename
     * @return "ok" if the file was successfully moved, error message otherwise
     */
    public String trashFileOnStorageServer(@Nonnull String fullBasePath, @Nonnull String filename);

    /**
     * Returns the lowercased text after the last dot, without the dot.
     */
    @Nonnull
    String getFormatNameFromFilename(@Nonnull final String filename);

    /**
     * Uses the item's content type first and falls back to its filename.
     */
    @Nonnull
    String getFormatNameFromFileItem(@Nonnull final FileItem item);

    /**
     * Core save path that the FileItem and URL overloads delegate to. The stream is decoded
     * completely before any variant is written.
     */
    SaveImageResult saveFileOnStorageServer(
        InputStream imgInputStream,
        String formatTypeInput,
        String basePath, final String newFilename,
        Collection<ImageSize> sizes,
        boolean squareOfImages
    );

    /**
     * Returns extension of a filename in lowercase.
     * <p>
     * Note: a GIF file will be passed in as PNG to the storageserver.
     * This means, the returned extension for a GIF whill be ".png" instead of ".gif".
     *
     * Example:
     *   'foo.GIF'           -> '.png'
     *   'multicase.JpEg'    -> '.jpeg'
     *
     * @param filename to get the extension of
     * @return lowercase extension (including point) like ".png", ".pdf" or ".jpg"
     */
    String getExtension(@Nonnull final String filename);

    /**
     * Throws ServiceException when the health endpoint answers with an HTTP error status.
     */
    void checkHealth() throws ServiceException;
}
