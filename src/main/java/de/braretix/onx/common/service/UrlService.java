package de.braretix.onx.common.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UrlService {

  private final ServerUrlUtil _serverUrlUtil;

  /** The root path of the REST API, e.g. "/api". */
  private final String _apiRoot;

  public UrlService(final ServerUrlUtil serverUrlUtil, @Value("${api.root}") final String apiRoot) {
    _serverUrlUtil = serverUrlUtil;
    _apiRoot = apiRoot;
  }

  /**
   * The name may be null; it goes through ImageUrlUtil.imageOrDefault before the URL is built.
   */
  public String getUserImageUrl(final @Nullable String imageName) {
    return getImageDownloadUrl(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
  }

  /**
   * Returns the user picture URL with the size placeholder {size}.
   */
  public String getUserImageUrlPattern(final @Nullable String imageName) {
    return getImageDownloadUrlPattern(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
  }

  /** Returns the image download Url */
  public String getImageDownloadUrl(final String imageName, final ImageType imageType) {
    // Always points to the original size; the image name is appended after the size and type path.
    return ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, imageType.getPath()) + imageName);
  }
  /**
   * Returns the image download Url with the size placeholder {size}.
   */
  public String getImageDownloadUrlPattern(final String imageName, final ImageType imageType) {
    // The literal "{size}/" stands where the size segment would be, for the caller to replace.
    return ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath("{size}/", imageType.getPath()) + imageName);
  }

  /**
   * The logo may be null; it goes through ImageUrlUtil.imageOrDefault before the URL is built.
   */
  public String getEntityImageUrl(final @Nullable String logo) {
    return getImageDownloadUrl(ImageUrlUtil.imageOrDefault(logo), ImageType.ENTITY_IMAGE);
  }

  /**
   * Returns the entity logo URL with the size placeholder {size}.
   */
  public String getEntityImageUrlPattern(final @Nullable String logo) {
    return getImageDownloadUrlPattern(ImageUrlUtil.imageOrDefault(logo), ImageType.ENTITY_IMAGE);
  }

  /**
   * Returns the URL under which the drive document can be downloaded without login, with the given access token
   * (the unauthorized download route of the document API). With inline the document is delivered for display in the
   * browser instead of as attachment.
   */
  public String getDocumentDownloadUrl(final DriveDocumentId documentId, final DocumentAccessTokenId accessToken,
      final boolean inline) {
    return getApiUrl("/v1/document/unauthorized/download/" + encode(documentId.asString())) + "?token="
        + encode(accessToken.getId()) + "&inline=" + inline;
  }

  /**
   * Returns the URL of the thumbnail of the drive document, accessible without login with the given access token.
   */
  public String getDocumentThumbnailUrl(final DriveDocumentId documentId, final DocumentAccessTokenId accessToken) {
    return getApiUrl("/v1/document/unauthorized/" + encode(documentId.asString()) + "/thumbnail") + "?token="
        + encode(accessToken.getId());
  }

  /**
   * Returns the URL under which the chat attachment with the given document version id can be downloaded without
   * login, with the given access token.
   */
  public String getChatAttachmentDownloadUrl(final String documentVersionId, final DocumentAccessTokenId accessToken) {
    return getApiUrl("/v1/conversation/unauthorized/attachment/" + encode(documentVersionId)) + "?token="
        + encode(accessToken.getId());
  }

  /** Absolute URL of an API path on the common resource host (where file downloads are served). */
  private String getApiUrl(final String path) {
    return _serverUrlUtil.getCommonResourcePrefix() + _apiRoot + path;
  }

  private static String encode(final String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
