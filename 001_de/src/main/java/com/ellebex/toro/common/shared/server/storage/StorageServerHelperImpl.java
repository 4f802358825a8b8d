/*
 * Carries out file and image operations against a remote storage server. Uploads, deletes and
 * trash moves are each a POST built with ClientHttpPostRequest to the server's
 * fileManagementServices endpoint, with an action parameter selecting the operation. The response
 * body, joined and trimmed, becomes the result string that the base class compares with "ok".
 * Images resized by the base class are re-encoded here before upload. The health check instead
 * uses the injected RestOperations against a monitoring endpoint.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.ClientHttpPostRequest;
import com.google.common.base.Charsets;

import de.braretix.onx.common.business.StorageServerConfig;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

/**
 *
 * Helper for storage server management.
 * 
 */
@Service("storageServerHelper")
public class StorageServerHelperImpl extends AbstractStorageServerHelper {
    /**
     * Values sent as the action parameter; sendFileAction uses them for deleting and trashing.
     */
    private static final String DELETE_FILE_ACTION = "deleteFile";
    private static final String TRASH_FILE_ACTION = "trashFile";
    
    private static final Logger LOG = LoggerFactory.getLogger(StorageServerHelperImpl.class);

    // output quality of new images
    private static final float IMAGE_QUALITY = 0.9f;

    /**
     * The server URL and the trash flag are read from here on every request.
     */
    private final StorageServerConfig _storageServerConfig;
    private final RestOperations _restTemplate;

    @Autowired
    public StorageServerHelperImpl(
            @Nonnull final Settings settings,
            @Nonnull final StorageServerConfig storageServerConfig,
            @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        super(settings);
        this._storageServerConfig = storageServerConfig;
        this._restTemplate = restTemplate;
    }
    
    @Override
    public void checkHealth() {
        try {
            // Paths are appended without a separator, so the configured URL must end with "/".
            this._restTemplate.getForEntity(_storageServerConfig.getStorageServerUrl() + "internal/monitoring/health", JsonNode.class);
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException("Storageserver health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    @Override
    public String saveGenericFileOnStorageServer(final InputStream input, final String basePath,
            final String newFilename) {
        BufferedReader reader = null;
        InputStream in = null;
        try {
            final ClientHttpPostRequest httpPost = new ClientHttpPostRequest(getStorageServerUploadService());

            httpPost.setParameter("action", "saveFile");
            httpPost.setParameter("basePath", basePath);
            // The stream is sent under newFilename, which becomes the stored file's name inside
            // basePath.
            httpPost.setParameter("fileStream", newFilename, input);

            in = httpPost.post();

            reader = new BufferedReader(new InputStreamReader(in, Charsets.UTF_8));

            return readAndConcatenateLines(reader);
        } catch (final IOException e) {
            // IOException is not thrown on: its message is returned as the result string.
            return e.getMessage();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(in);
            // The caller's input stream is closed here as well, so it cannot be reused after this
            // call.
            IOUtils.closeQuietly(input);
        }
    }

    @Override
    protected String saveImageFile(final BufferedImage toSave, final String formatType, final String fullBasePath,
            final String filename) {
        BufferedReader reader = null;
        ByteArrayOutputStream imageOutputStream = null;
        ByteArrayInputStream imageInputStream = null;

        try {
            final ClientHttpPostRequest httpPost = new ClientHttpPostRequest(getStorageServerUploadService());

            httpPost.setParameter("action", "saveFile");
            httpPost.setParameter("basePath", fullBasePath);

            imageOutputStream = new ByteArrayOutputStream();
            // Re-encodes at quality 0.9 in the requested format, with scale 1.0 so dimensions stay
            // as given. The whole encoded image is held in memory, because the request takes an
            // InputStream.
            Thumbnails.of(toSave)
                .outputQuality(IMAGE_QUALITY)
                .scale(1.0)
                .outputFormat(formatType)
                    .toOutputStream(imageOutputStream);
            imageInputStream = new ByteArrayInputStream(imageOutputStream.toByteArray());

            httpPost.setParameter("fileStream", filename, imageInputStream);

            final InputStream in = httpPost.post();

            reader = new BufferedReader(new InputStreamReader(in, Charsets.UTF_8));

            return readAndConcatenateLines(reader);
        } catch (final IOException e) {
            return e.getMessage();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(imageOutputStream);
            IOUtils.closeQuietly(imageInputStream);
        }
    }

    @Override
    public String deleteGenericFileOnStorageServer(final String fullBasePath, final String filename) {
        return internalDeleteGenericFileOnStorageServer(fullBasePath, filename, false);
    }

    @Override
    public String deleteGenericFileOnStorageServerPermanently(final String fullBasePath, final String filename) {
        return internalDeleteGenericFileOnStorageServer(fullBasePath, filename, true);
    }

    @CheckForNull
    private String internalDeleteGenericFileOnStorageServer(final String fullBasePath, final String filename,
            final boolean permanently) {
        // Trash is used only for a non-permanent delete with trash enabled in the config; every
        // other case sends the delete action.
        if (!permanently && _storageServerConfig.isTrashEnabled()) {
            return trashFileOnStorageServer(fullBasePath, filename);
        } else {
            return sendFileAction(fullBasePath, filename, DELETE_FILE_ACTION);
        }
    }

    @Override
    public String trashFileOnStorageServer(@Nonnull final String fullBasePath, @Nonnull final String filename) {
        return sendFileAction(fullBasePath, filename, TRASH_FILE_ACTION);
    }

    @CheckForNull
    private String sendFileAction(@Nonnull final String fullBasePath, @Nonnull final String filename,
            @Nonnull final String action) {
        BufferedReader reader = null;
        try {
            final ClientHttpPostRequest httpPost = new ClientHttpPostRequest(getStorageServerUploadService());
            httpPost.setParameter("action", action);
            httpPost.setParameter("filename", filename);
            httpPost.setParameter("basePath", fullBasePath);

            final InputStream in = httpPost.post();

            reader = new BufferedReader(new InputStreamReader(in, Charsets.UTF_8));

            return readAndConcatenateLines(reader);
        } catch (final IOException e) {
            return e.getMessage();
        } finally {
            // Closing the reader also closes the wrapped response stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    LOG.error("Konnte Reader nicht schlie\u00dfen");
                }
            }
        }
    }

    private String getStorageServerUploadService() {
        return _storageServerConfig.getStorageServerUrl() + "fileManagementServices";
    }

    /**
     * Each line gets a "\n", then the whole text is trimmed, so "ok\n" becomes "ok" and multi-line
     * messages keep their inner line breaks.
     */
    private String readAndConcatenateLines(final BufferedReader reader) throws IOException {
        final StringBuilder resultBuilder = new StringBuilder();
        String str;
        while ((str = reader.readLine()) != null) {
            resultBuilder.append(str).append("\n");
        }
        return resultBuilder.toString().trim();
    }
}
