/*
 * Accepts image uploads at /upload/entity and stores each file on the storage server under a
 * random hex name. Unless the request switches it off, it also records that stored name as an
 * attribute of the default theme. saves hands the files and request parameters to
 * saveDefaultEntityDesignImages, which resolves the target GlobalDesignImage from the "type"
 * parameter. A visitor then picks the ImageType and size set for that image and calls back into
 * saveFileByImageType on the enclosing instance. Failures travel as ServiceException and reach the
 * client as a JSON error result.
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

@Controller
public class EntityImageUploadServlet extends AbstractImageUploadServlet {
    private static final String ENTITY_ID_PARAMS = "entityId";
    /**
     * Parameter key whose value is looked up in GlobalDesignImage.VALUE_OF_MAP to choose which
     * design image is being uploaded.
     */
    private static final String TYPE_PARAMS = "type";

    /**
     * Writes the default theme attribute that points at the newly stored file.
     */
    private final ThemeService _legacyThemeService;
    /**
     * Supplies the theme whose id the new attribute is attached to.
     */
    private final de.braretix.onx.tenantdesign.ThemeService _themeService;

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityImageUploadServlet(final Settings settings,
                                    final StorageServerHelper storageServerHelper,
                                    final SessionAuthorizationContextProvider authorizationContextProvider,
                                    final I18nService i18nService,
                                    final ThemeService legacyThemeService,
                                    @Qualifier("acceptableImageUploadTypes") final Set<String> types,
                                    final de.braretix.onx.tenantdesign.ThemeService themeService) {
        // The qualified set of acceptable upload types is passed straight to the base class.
        super(settings, storageServerHelper, authorizationContextProvider, i18nService, types);
        this._legacyThemeService = legacyThemeService;
        this._themeService = themeService;
    }

    /**
     * Exists to enable the Spring-path handling
     */
    @Override
    @RequestMapping("/upload/entity")
    public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {
        return super.handleRequest(request, response);
    }

    /**
     * Returns the generated storage name, not the client's filename, so callers can record where
     * the image ended up; a failed save becomes a ServiceException carrying the storage helper's
     * message.
     */
    @Nonnull
    private String saveFileByImageType(@Nonnull final MultipartFile file,
                                       @Nonnull final ImageType imageType,
                                       @Nonnull final Collection<ImageSize> sizes,
                                       final boolean squareOfImages) {
        // The client-supplied filename may be null, in which case the multipart part name is used;
        // either way it only serves to derive the extension.
        final String originalFilename = Objects.requireNonNullElse(file.getOriginalFilename(), file.getName());
        // Random hex plus the extension derived from the original name, so two uploads of
        // "logo.png" get distinct stored names.
        final String filename = SecureRandomUtil.randomHex() + this._storageServerHelper.getExtension(originalFilename);
        final SaveImageResult saveResult = this._storageServerHelper.saveFileOnStorageServer(file,
                imageType.getPath(),
                filename,
                sizes,
                squareOfImages);

        if (saveResult.isOk()) {
            return filename;
        } else {
            throw new ServiceException("EntityImageUploadServlet: " + saveResult.getMessage());
        }
    }

    /**
     * With saveTheme true, every non-null file is stored and set as the default theme attribute,
     * and null is returned. With saveTheme false, only the first non-null file is stored and its
     * name is returned. An empty or all-null list returns null.
     */
    private @Nullable
    String saveDefaultEntityDesignImages(@Nonnull final List<MultipartFile> files,
                                         @Nonnull final Map<String, String> parameters,
                                         @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
        final String type = parameters.get(TYPE_PARAMS);
        // A missing parameter counts as true; any value other than a case-insensitive "true"
        // counts as false.
        final boolean saveTheme = Boolean.parseBoolean(parameters.getOrDefault("saveTheme", "true"));
        final GlobalDesignImage image = GlobalDesignImage.VALUE_OF_MAP.get(type);
        // An unknown or missing type fails before any file is stored.
        if (image == null) {
            throw new ServiceException("EntityImageUploadServlet: image type '" + type + "' unknown");
        }

        for (final MultipartFile f : files) {
            if (f != null) {
                final String filename = image.visit(this.new SaveGlobalDesignImageVisitor(f, "default"));
                if (saveTheme) {
                    // The theme is fetched again for each file inside the loop.
                    final Theme defaultTheme = this._themeService.getLegacyTheme(null);
                    // Images that map to no attribute type are still stored but leave the theme
                    // unchanged.
                    final ThemeAttributeType attributeType = image.visit(new GlobalImageToThemeAttributeVisitor()).orNull();
                    if (attributeType != null) {
                        final ThemeAttribute imageAttribute = new ThemeAttribute(defaultTheme.getId(), filename, attributeType);
                        this._legacyThemeService.setDefaultThemeAttribute(imageAttribute, authorizationContext);
                    }
                } else {
                    // Returning here means any further files in the list are neither stored nor
                    // looked at.
                    return filename;
                }
            }
        }
        return null;
    }

    @Override
    protected UploadResult saves(final List<MultipartFile> files, final AuthorizationCheckContextWithUserId authorizationContext, final HashMap<String, String> parameters) {
        // A ServiceException from the lookup, the storage step or the theme update becomes an
        // error result instead of propagating. When the theme was saved, fileName is null, and
        // org.json's put drops a null value, so the success JSON then has no fileName key.
        try {
            String fileName = saveDefaultEntityDesignImages(files, parameters, authorizationContext);
            return JsonUploadResult.success(new JSONObject().put("fileName", fileName));
        } catch (ServiceException e) {
            return JsonUploadResult.error(e.getMessage());
        }
    }

    /**
     * Keeps base-class error paths in the same JSON shape as the results from saves.
     */
    @Override
    protected UploadResult returnError(final HttpServletRequest request, final String message) {
        return JsonUploadResult.error(message);
    }

    /**
     * One instance is built per uploaded file. Each visit method fixes the storage folder and size
     * set for its design image and returns the stored filename, and all of them store the image
     * without squaring it.
     */
    private class SaveGlobalDesignImageVisitor implements GlobalDesignImage.GlobalDesignImagesVisitor<String> {

        private final String _filePrefix;
        private final MultipartFile _file;

        public SaveGlobalDesignImageVisitor(@Nonnull final MultipartFile file, @Nonnull final String filePrefix) {
            this._filePrefix = filePrefix;
            this._file = file;
        }

        @Override
        public String visitNgLoginPageLogo() {
            // The login-page logo is kept in its dedicated scaled size plus an unscaled original.
            return EntityImageUploadServlet.this.saveFileByImageType(this._file,
                    ImageType.NG_LOGIN_PAGE_LOGO,
                    ImmutableSet.of(ImageSize.NG_LOGIN_PAGE_LOGO,
                            ImageSize.ORIGINAL_UNSCALED),
                    false);
        }

        @Override
        public String visitEmailHeaderLogo() {
            // The email header logo is kept as ORIGINAL plus its dedicated header size.
            return EntityImageUploadServlet.this.saveFileByImageType(this._file,
                    ImageType.EMAIL_HEADER_LOGO,
                    ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.EMAIL_HEADER_LOGO),
                    false);
        }
    }
}
