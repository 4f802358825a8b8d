/*
 * Accepts multipart image uploads at /upload/entity and stores each file on the storage server
 * under a random name. The "type" parameter selects a GlobalDesignImage, and two visitors over it
 * pick the storage image type and sizes, and the theme attribute type. If "saveTheme" is true or
 * absent, the stored name is written as a default theme attribute through the legacy theme
 * service; otherwise the first stored name is returned to the client. Storage failures and unknown
 * types raise ServiceException, which saves turns into a JSON error result.
 */
package de.braretix.onx.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.server.upload.AbstractImageUploadServlet;
import com.ellebex.toro.server.upload.JsonUploadResult;
import com.ellebex.toro.server.upload.UploadResult;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.util.server.SecureRandomUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Upload for entity images
 */
@Controller
public class EntityImageUploadServlet extends AbstractImageUploadServlet {
  /**
   * Request parameter name; not read in the shown code.
   */
  private static final String ENTITY_ID_PARAMS = "entityId";
  private static final String TYPE_PARAMS = "type";
  /**
   * Two theme services are kept: the legacy one writes theme attributes, the tenant design one
   * supplies the theme they belong to.
   */
  private final ThemeService _legacyThemeService;
  private final de.braretix.onx.tenantdesign.ThemeService _themeService;

  @Autowired
  @ParametersAreNonnullByDefault
  public EntityImageUploadServlet(
      final Settings settings,
      final StorageServerHelper storageServerHelper,
      final SessionAuthorizationContextProvider authorizationContextProvider,
      final I18nService i18nService,
      final ThemeService legacyThemeService,
      @Qualifier("acceptableImageUploadTypes") final Set<String> types,
      final de.braretix.onx.tenantdesign.ThemeService themeService) {
    super(settings, storageServerHelper, authorizationContextProvider, i18nService, types);
    _legacyThemeService = legacyThemeService;
    _themeService = themeService;
  }

  @Override
  @RequestMapping("/upload/entity")
  public ModelAndView handleRequest(
      final MultipartHttpServletRequest request, final HttpServletResponse response)
      throws IOException {
    // The override only attaches the URL mapping; handling is left to the base class.
    return super.handleRequest(request, response);
  }

  @Nonnull
  private String saveFileByImageType(
      @Nonnull final MultipartFile file,
      @Nonnull final ImageType imageType,
      @Nonnull final Collection<ImageSize> sizes,
      final boolean squareOfImages) {
    // Falls back to the form field name when the client sent no original file name, so an
    // extension lookup always has a string to work on.
    final String originalFilename = Objects.requireNonNullElse(file.getOriginalFilename(),
        file.getName());

    // A random hex name avoids clashes between uploads, and the extension taken from the client's
    // name keeps the file type.
    final String filename = SecureRandomUtil.randomHex()
        + _storageServerHelper.getExtension(originalFilename);

    final SaveImageResult saveResult = _storageServerHelper
        .saveFileOnStorageServer(file, imageType.getPath(), filename, sizes, squareOfImages);

    // The failure message is carried in a ServiceException, which saves catches and returns as a
    // JSON error.
    if (!saveResult.isOk()) {
      throw new ServiceException("EntityImageUploadServlet: " + saveResult.getMessage());
    }

    return filename;
  }

  private @Nullable String saveDefaultEntityDesignImages(
      @Nonnull final List<MultipartFile> files,
      @Nonnull final Map<String, String> parameters,
      @Nonnull final AuthorizationCheckContextWithUserId authorizationContext)
      throws ServiceException {

    final String type = parameters.get(TYPE_PARAMS);

    // Missing parameter means true; any value other than "true" (case-insensitive) means false.
    final boolean saveTheme = Boolean.parseBoolean(parameters.getOrDefault("saveTheme", "true"));

    final GlobalDesignImage image = GlobalDesignImage.VALUE_OF_MAP.get(type);
    // A missing "type" parameter gives a null key, which also lands here.
    if (image == null) {
      throw new ServiceException("EntityImageUploadServlet: image type '" + type + "' unknown");
    }

    // With saveTheme false the method returns after the first non-null file, so later files are
    // not stored. With saveTheme true every file is stored and written to the theme in turn, and
    // null is returned.
    for (final MultipartFile f : files) {
      if (f != null) {
        final String filename = image.visit(new SaveGlobalDesignImageVisitor(f));
        if (saveTheme) {
          // Fetched again for every file inside the loop.
          final Theme defaultTheme = _themeService.getLegacyTheme(null);
          final ThemeAttributeType attributeType = image.visit(new GlobalImageToThemeAttributeVisitor())
              .orNull();

          // A visitor result of absent skips the theme update; both current image kinds map to an
          // attribute type.
          if (attributeType != null) {
            final ThemeAttribute imageAttribute = new ThemeAttribute(defaultTheme.getId(), filename,
                attributeType);
            _legacyThemeService.setDefaultThemeAttribute(imageAttribute, authorizationContext);
          }
        } else {
          return filename;
        }
      }
    }

    return null;
  }

  @Override
  protected UploadResult saves(
      final List<MultipartFile> files,
      final AuthorizationCheckContextWithUserId authorizationContext,
      final HashMap<String, String> parameters) {
    // A null file name is possible when the theme was saved or no non-null file was sent.
    final String fileName;
    try {
      fileName = saveDefaultEntityDesignImages(files, parameters, authorizationContext);

      return JsonUploadResult.success(new JSONObject().put("fileName", fileName));
    } catch (final ServiceException e) {
      // Only ServiceException is turned into a JSON error; other runtime exceptions propagate out
      // of saves.
      return JsonUploadResult.error(e.getMessage());
    }
  }

  @Override
  protected UploadResult returnError(final HttpServletRequest request, final String message) {
    // Errors reported by the base class use the same JSON format as upload errors.
    return JsonUploadResult.error(message);
  }

  /**
   * Stores the wrapped file with the image type and sizes that belong to each global design image
   * kind and returns the stored name; neither kind is cropped to a square.
   */
  private class SaveGlobalDesignImageVisitor
      implements GlobalDesignImage.GlobalDesignImagesVisitor<String> {
    private final MultipartFile _file;

    public SaveGlobalDesignImageVisitor(@Nonnull final MultipartFile file) {
      _file = file;
    }

    @Override
    public String visitNgLoginPageLogo() {
      return saveFileByImageType(_file, ImageType.NG_LOGIN_PAGE_LOGO,
          ImmutableSet.of(ImageSize.NG_LOGIN_PAGE_LOGO, ImageSize.ORIGINAL_UNSCALED), false);
    }

    @Override
    public String visitEmailHeaderLogo() {
      return saveFileByImageType(_file, ImageType.EMAIL_HEADER_LOGO,
          ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.EMAIL_HEADER_LOGO), false);
    }
  }
}
