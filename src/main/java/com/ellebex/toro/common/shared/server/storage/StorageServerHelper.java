package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.common.collect.ImmutableSet;

import java.io.InputStream;
import java.util.Collection;

import org.jspecify.annotations.Nullable;
import org.springframework.web.multipart.MultipartFile;

/**
 * Storage access for image variants and plain files. String results are status texts from the
 * storage server.
 */
public interface StorageServerHelper {

	/**
	 * All of these sizes are among those removed by the two image delete methods.
	 */
	ImmutableSet<ImageSize> DEFAULT_IMAGE_SIZES = ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.X_SMALL,
			ImageSize.SMALL, ImageSize.NORMAL, ImageSize.BIG, ImageSize.LARGE, ImageSize.ICON_SMALL);

	/**
	 * newFilename is used unchanged for every size. Each size goes to its own directory derived
	 * from basePath.
	 */
	SaveImageResult saveFileOnStorageServer(URLImageFile imageUrl, String basePath, String newFilename,
			Collection<ImageSize> size, boolean squareOfImages);

	/**
	 * Deletes just the files relevant for imagable things (like original, normal, thumb, ...) but no other files.
	 */
	String deleteFileOnStorageServer(String basePath, String filename);

	/**
	 * Deletes just the files relevant for imagable things (like original, normal, thumb, ...) but no other files.
	 */
	String deleteFileOnStorageServerPermanently(String basePath, String filename);

	/**
	 * Deletes a file.
	 */
	@Nullable
	String deleteGenericFileOnStorageServer(String fullBasePath, String filename);

	/**
	 * Deletes a file permanently.
	 */
	@Nullable
	String deleteGenericFileOnStorageServerPermanently(String fullBasePath, String filename);

	/**
	 * Moves a file to the trash, from where it can be permanently deleted later.
	 */
	@Nullable
	String trashFileOnStorageServer(String fullBasePath, String filename);

	String getFormatNameFromFilename(String filename);

	String getFormatNameFromMultipartFile(MultipartFile file);

	/**
	 * Saves an uploaded image in the requested sizes. The format is taken from the upload's content type, else from
	 * its file name.
	 */
	SaveImageResult saveFileOnStorageServer(MultipartFile file, String basePath, String newFilename,
			Collection<ImageSize> sizes, boolean squareOfImages);

	SaveImageResult saveFileOnStorageServer(InputStream imgInputStream,
			String formatTypeInput,
			String basePath,
			String newFilename,
			Collection<ImageSize> sizes,
			boolean squareOfImages);

	/**
	 * Returns the extension with its dot, for example ".png" for "a.GIF".
	 */
	String getExtension(String originalFileName);

	/**
	 * Fails with ServiceException when the server answers the health check with an error status.
	 */
	void checkHealth() throws ServiceException;
}
