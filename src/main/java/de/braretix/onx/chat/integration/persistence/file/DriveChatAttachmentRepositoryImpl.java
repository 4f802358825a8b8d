/*
 * Stores chat attachments in a remote file service over HTTP and reads them back. persist measures
 * an image locally, posts the file as multipart data to the conversation's item endpoint, and maps
 * the upload result into a ChatAttachment. Rollback, delete and download address a document or
 * version by ID under the internal API base URL. Thumbnail links are the exception and use the
 * separate host base URL. The only state kept across calls is the two base URLs and the shared
 * REST client set in the constructor.
 */
package de.braretix.onx.chat.integration.persistence.file;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.chat.integration.persistence.ChatAttachmentRepository;
import de.braretix.onx.chat.integration.persistence.file.model.DriveChatAttachmentResource;
import de.braretix.onx.chat.integration.persistence.file.model.MultipartFileResource;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ChatAttachmentType;
import de.braretix.onx.chat.model.ResourceWithHeaders;
import de.braretix.onx.common.server.FileUploadRestTemplate;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.message.shared.model.ConversationId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Service
@ParametersAreNonnullByDefault
public class DriveChatAttachmentRepositoryImpl implements ChatAttachmentRepository {

    private static final Logger LOG = LoggerFactory.getLogger(DriveChatAttachmentRepositoryImpl.class);

    private final String _apiUrl;

    /**
     * Used only for thumbnail URLs that go back to clients. Server-side fetches use _apiUrl
     * instead.
     */
    private final String _apiHostUrl;

    private final RestOperations _defaultRestOperations;

    @Autowired
    public DriveChatAttachmentRepositoryImpl(
        @Value("${just-drive.internalApi.url}") final String driveInternalApiUrl,
        @Value("${just-drive.internalApi.host.url}") final String driveInternalApiHostUrl,
        @Qualifier("defaultRestTemplate") final RestOperations restOperations) {

        _apiUrl = driveInternalApiUrl;
        _apiHostUrl = driveInternalApiHostUrl;
        _defaultRestOperations = restOperations;
    }

    @Override
    public ChatAttachment persist(final ConversationId conversationId,
                                  final MultipartFile attachment,
                                  final AuthorizationCheckContextWithUserId authContext) {
        // A new template is built per upload from the attachment size. The shared
        // _defaultRestOperations is not used here.
        final RestTemplate rest = new FileUploadRestTemplate(attachment.getSize());
        Dimension imageDimension = null;
        // Reading the dimension comes before the upload, and its failure is only logged. An
        // unreadable image is still uploaded, just without width and height.
        try {
            imageDimension = getImageDimension(attachment);
        } catch (final RuntimeException e) {
            LOG.warn("Failed to read the dimension of attachment: " + e.getMessage());
        }

        final HttpHeaders headers = new HttpHeaders();
        final String originalContentType = attachment.getContentType();
        // The multipart file part gets the attachment's own content type only when one is known.
        // Otherwise no Content-Type header is set on that part.
        if (originalContentType != null) {
            headers.set("Content-Type", originalContentType);
        }
        final HttpEntity<MultipartFileResource> attachmentHttpEntity = new HttpEntity<>(new MultipartFileResource(attachment), headers);

        final MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
        postData.add("ownerId", authContext.getUserId().toString());
        postData.add("file", attachmentHttpEntity);

        // The conversation ID forms the path segment. For example, conversation "c1" posts to the
        // base URL followed by "/item/c1".
        final DriveUploadResultModel result = rest.postForObject(_apiUrl + "/item/" + conversationId.asString(),
                                                                 postData,
                                                                 DriveUploadResultModel.class);
        // Width and height stay null for non-images and for images whose size could not be read.
        return new ChatAttachment(result.getId().getId(),
                                  result.getVersionId(),
                                  result.getName(),
                                  result.getSize(),
                                  result.getMimeType(),
                                  result.getVersion(),
                                  ChatAttachmentType.NEW_ATTACHMENT,
                                  imageDimension == null ? null : imageDimension.getWidth(),
                                  imageDimension == null ? null : imageDimension.getHeight());
    }

    private static boolean isImageContentType(final String contentType) {
        // The check ignores case, so "IMAGE/PNG" and "image/png" both count as images.
        return contentType.toLowerCase().startsWith("image/");
    }

    private static class Dimension {

        private final int _height;

        private final int _width;

        public Dimension(final int width, final int height) {
            _width = width;
            _height = height;
        }

        public int getHeight() {
            return _height;
        }

        public int getWidth() {
            return _width;
        }

    }

    @CheckForNull
    private static Dimension getImageDimension(final MultipartFile file) {
        if (!isImageContentType(file.getContentType())) {
            return null;
        }
        try (InputStream raw = file.getInputStream();
             ImageInputStream in = ImageIO.createImageInputStream(raw)) {
            // Picks the first reader that recognises the stream's format. If none does, the method
            // falls through and returns null.
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                final ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    // Index 0 reads the first image in the file. An 800 by 600 PNG yields
                    // Dimension(800, 600), passed width first.
                    return new Dimension(reader.getWidth(0), reader.getHeight(0));
                } catch (final IOException e) {
                    LOG.warn("Failed to read dimension of image. Maybe image is corrupt: " + e.getMessage());
                } finally {
                    // dispose releases the reader's resources on every path, whether the size was
                    // read or an exception was thrown.
                    reader.dispose();
                }
            }
            return null;
        } catch (final IOException ex) {
            LOG.warn("Failed to read image. Maybe image is corrupt: " + ex.getMessage());
            return null;
        }
    }

    @Override
    @SuppressFBWarnings(value = "NP_NONNULL_PARAM_VIOLATION",
                        justification = "false positive: responseType parameter of postForEntity is actually nullable.")
    public boolean rollbackByDocumentId(final String documentId) {
        // Size 0 is passed because this request carries no file body.
        final RestTemplate rest = new FileUploadRestTemplate(0L);
        final HttpStatusCode resultStatusCode =
                rest.postForEntity(_apiUrl + "/file/" + documentId + "/rollback",
                                   null,
                                   null).getStatusCode();
        // Only status 200 counts as success. Any other returned code, even another 2xx such as
        // 204, yields false.
        return HttpStatus.OK.equals(resultStatusCode);
    }

    @Override
    public boolean deleteByDocumentId(final String documentId, final AuthorizationCheckContextWithUserId authContext) {
        try {
            // URI template variables fill in order, so the document ID expands into {documentId}
            // and the user ID into {userId}.
            _defaultRestOperations.delete(_apiUrl + "/file/{documentId}/delete?deletingUser={userId}",
                                          documentId,
                                          authContext.getUserId());
            return true;
        } catch (final RestClientException e) {
            LOG.error("Error deleting Drive document with ID " + documentId, e);
            return false;
        }
    }

    @Override
    public String getThumbnailDownloadUrl(final String documentVersionId) {
        return getDownloadUrl(_apiHostUrl, documentVersionId);
    }

    @Nonnull
    private String getDownloadUrl(final String apiUrl, final String documentVersionId) {
        // Both download forms share this path. Version "v1" becomes the base followed by
        // "/fileversion/v1/download".
        return apiUrl + "/fileversion/" + documentVersionId + "/download";
    }

    @Override
    public ResourceWithHeaders getByDocumentVersionId(final String documentVersionId) {
        // Content is fetched through the internal API URL, unlike the thumbnail link.
        return new DriveChatAttachmentResource(getDownloadUrl(_apiUrl, documentVersionId));
    }
}
