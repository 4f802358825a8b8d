/*
 * Stores, trashes and deletes files on a remote storage server over HTTP, using one RestClient
 * built at construction with the configured base URL. Saving re-encodes the prepared image in the
 * requested format at 0.9 quality and posts it as multipart form data to /fileManagementServices
 * with action "saveFile". Deleting and trashing post to the same endpoint with their own action
 * name. A non-permanent delete turns into a trash request when the configuration enables the
 * trash. The server's trimmed response body is returned as the result string.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.business.StorageServerConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service(value = "storageServerHelper")
public class StorageServerHelperImpl extends AbstractStorageServerHelper {

	private static final String DELETE_FILE_ACTION = "deleteFile";
	private static final String TRASH_FILE_ACTION = "trashFile";

	private static final Logger LOG = LoggerFactory.getLogger(StorageServerHelperImpl.class);

	/**
	 * Passed to outputQuality for every saved variant; the encoder for the chosen format decides
	 * how it is applied.
	 */
	private static final float IMAGE_QUALITY = 0.9f;
	private final StorageServerConfig _storageServerConfig;
	private final RestClient _restClient;

	@Autowired
	public StorageServerHelperImpl(final StorageServerConfig storageServerConfig,
			final RestClient.Builder restClientBuilder) {
		_storageServerConfig = storageServerConfig;
		// The base URL is read once here; all later requests use relative paths against it.
		_restClient = restClientBuilder
				.baseUrl(_storageServerConfig.getStorageServerUrl())
				.build();
	}

	@Override
	public void checkHealth() {
		// Only HttpStatusCodeException is converted into a ServiceException carrying the status
		// text and response body; other failures of the request are not caught here and propagate
		// as thrown.
		try {
			_restClient.get()
					.uri("/internal/monitoring/health")
					.retrieve()
					.toBodilessEntity();
		} catch (HttpStatusCodeException e) {
			throw new ServiceException(
					"Storageserver health check returned status: " + e.getMessage() + " ("
							+ e.getResponseBodyAsString() + ")");
		}
	}

	@Override
	protected String saveImageFile(final BufferedImage toSave, final String formatType, final String fullBasePath,
			final String filename) {
		LOG.debug("Saving image to storage server, path: {}", fullBasePath);
		try (ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream()) {
			// scale(1.0) keeps the already prepared dimensions; this step only encodes the image
			// in formatType into memory.
			Thumbnails.of(toSave).outputQuality(IMAGE_QUALITY)
					.scale(1.0)
					.outputFormat(formatType)
					.toOutputStream(imageOutputStream);
			final byte[] imageBytes = imageOutputStream.toByteArray();
			final ByteArrayResource resource = new ByteArrayResource(imageBytes);
			final MultipartBodyBuilder builder = new MultipartBodyBuilder();
			builder.part("action", "saveFile");
			builder.part("basePath", fullBasePath);
			// The target filename travels as the file part's filename, whereas sendFileAction
			// sends it as a separate "filename" form field.
			builder.part("fileStream", resource, MediaType.APPLICATION_OCTET_STREAM)
					.filename(filename);

			final String result = _restClient.post()
					.uri("/fileManagementServices")
					.contentType(MediaType.MULTIPART_FORM_DATA)
					.body(builder.build())
					.retrieve()
					.body(String.class);
			// An empty body becomes "", which does not equal "ok", so the save flow treats it as a
			// failure with an empty message.
			return result != null ? result.trim() : "";
		} catch (final IOException e) {
			// Only encoding or stream errors arrive here as IOException; HTTP failures from
			// RestClient are unchecked exceptions and are not caught by this block.
			return getErrorMessage(e);
		}
	}

	private String getErrorMessage(final IOException e) {
		if (e.getMessage() == null) {
			return "No Message";
		}
		return e.getMessage();
	}

	@Override
	public @Nullable String deleteGenericFileOnStorageServer(final String fullBasePath, final String filename) {
		return internalDeleteGenericFileOnStorageServer(fullBasePath, filename, false);
	}

	@Override
	public @Nullable String deleteGenericFileOnStorageServerPermanently(final String fullBasePath,
			final String filename) {
		return internalDeleteGenericFileOnStorageServer(fullBasePath, filename, true);

	}

	private @Nullable String internalDeleteGenericFileOnStorageServer(final String fullBasePath, final String filename,
			final boolean permanently) {
		// Trash is used only for non-permanent deletes with trash enabled in the configuration; a
		// permanent delete always sends "deleteFile".
		if (!permanently && _storageServerConfig.isTrashEnabled()) {
			return trashFileOnStorageServer(fullBasePath, filename);
		}
		return sendFileAction(fullBasePath, filename, DELETE_FILE_ACTION);
	}

	@Override
	public @Nullable String trashFileOnStorageServer(final String fullBasePath, final String filename) {
		return sendFileAction(fullBasePath, filename, TRASH_FILE_ACTION);
	}

	private @Nullable String sendFileAction(final String fullBasePath, final String filename, final String action) {
		LOG.debug("{} on storage server, path: {}", action, fullBasePath);
		final MultipartBodyBuilder builder = new MultipartBodyBuilder();
		builder.part("action", action);
		builder.part("filename", filename);
		builder.part("basePath", fullBasePath);

		final String result = _restClient.post()
				.uri("/fileManagementServices")
				.contentType(MediaType.MULTIPART_FORM_DATA)
				.body(builder.build())
				.retrieve()
				.body(String.class);
		// Unlike saveImageFile, an empty body yields null here, which the variant-deletion loop
		// counts as success.
		return result != null ? result.trim() : null;
	}

}
