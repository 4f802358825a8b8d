/*
 * Freemarker directive that embeds the image named by "path". Protocol-relative URLs and http,
 * https, file or jar URLs are read from the URL itself. Any other path is loaded from the storage
 * server and linked through its server URL. An optional "mimeType" sets the attachment's content
 * type.
 */
package de.braretix.onx.mail.business.freemarker;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class StorageServerImageDirective extends SimpleFreemarkerDirective {

    private final StorageServerService _storageServerService;

    public StorageServerImageDirective(
            @Nonnull final StorageServerService storageServerService) {
        _storageServerService = storageServerService;
    }

    @Override
    protected String loadString(final Map<String, ?> params,
            final Environment env) throws TemplateException, IOException {
        final String path = FreemarkerDirectiveUtils.getStringParameter("path",
                params, env);
        final String mimeType = FreemarkerDirectiveUtils.getNullableStringParameter("mimeType", params, env);

        final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env,
                path);
        // Without mimeType the builder keeps its own content type.
        if (mimeType != null) {
            builder.setContentType(mimeType);
        }

        // protocol-relative url
        if (StringUtils.startsWithIgnoreCase(path, "//")) {
            setExternalAttachment("http:" + path, builder);
        }
        else if (StringUtils.startsWithIgnoreCase(path, "https:")
                || StringUtils.startsWithIgnoreCase(path, "http:")
                || StringUtils.startsWithIgnoreCase(path, "file:")
                || StringUtils.startsWithIgnoreCase(path, "jar:")) {
            // The scheme checks ignore case, so "HTTPS:" matches as well.
            setExternalAttachment(path, builder);
        }
        // from storage server
        else {
            // Anything else, including a relative path, is treated as a storage-server path.
            builder.setAttachmentData(_storageServerService
                    .loadFileFromStorageServer(path));
            builder.setExternalUrl(ImageUrlUtil.appendServer(path));
        }
        return builder.buildAndReturnNewUrl();
    }

    /**
     * Reads the attachment data from the URL and links to the same string; a path the URL class
     * rejects throws MalformedURLException out of the directive.
     */
    private void setExternalAttachment(@Nonnull final String path,
            @Nonnull final EmbeddedImageBuilder builder)
            throws MalformedURLException {
        final URL url = new URL(path);
        builder.setAttachmentData(Resources2.asByteSource(url, 60000));
        builder.setExternalUrl(path);
    }

}
