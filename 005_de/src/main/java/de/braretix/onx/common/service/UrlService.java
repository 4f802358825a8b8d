package de.braretix.onx.common.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

@Service
public class UrlService {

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
}
