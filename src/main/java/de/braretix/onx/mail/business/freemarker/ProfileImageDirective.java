/*
 * Freemarker directive that embeds a user's profile image in the mail. It builds the image path
 * from a "size", defaulting to X_SMALL, and the "image" value. It then loads the file from the
 * storage server as the attachment data, sets the server URL as the external link, and outputs the
 * URL that the builder returns.
 */
package de.braretix.onx.mail.business.freemarker;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.MoreObjects;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

public class ProfileImageDirective extends SimpleFreemarkerDirective {

    private final StorageServerService _storageServerService;

    public ProfileImageDirective(
            @Nonnull final StorageServerService storageServerService) {
        _storageServerService = storageServerService;
    }

    @Override
    protected String loadString(final Map<String, ?> params,
            final Environment env) throws TemplateException, IOException {
        final ImageSize size = MoreObjects.firstNonNull(
                FreemarkerDirectiveUtils.getEnumValue(ImageSize.class, "size", params, env),
                ImageSize.X_SMALL);
        // May be null; it goes to ImageUrlUtil unchanged.
        final String image = FreemarkerDirectiveUtils.getNullableValue(String.class, "image", params, env);

        final String path = ImageUrlUtil.getImagePath(size,
                ImageType.USER_IMAGE, image);

        final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env,
                path);
        // The file is fetched from the storage server on each render of the directive.
        builder.setAttachmentData(_storageServerService
                .loadFileFromStorageServer(path));
        builder.setExternalUrl(ImageUrlUtil.appendServer(path));
        return builder.buildAndReturnNewUrl();
    }

}
