/*
 * Freemarker directive that embeds a stored image in a rendered email: it reads a required "path"
 * and optional "mimeType" parameter, loads the file from the storage server and hands its bytes to
 * an EmbeddedImageBuilder, whose returned string becomes the directive's output. Load failures are
 * logged with the template name and rethrown.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.io.ByteSource;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDirective extends SimpleFreemarkerDirective {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageDirective.class);

	private final StorageServerService _storageServerService;

	public ImageDirective(final StorageServerService storageServerService) {
		_storageServerService = storageServerService;
	}

	@Nullable
	@Override
	protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException, IOException {
		final String path = FreemarkerDirectiveUtils.getStringParameter("path", params, env);
		final String mimeType = FreemarkerDirectiveUtils.getNullableStringParameter("mimeType", params, env);

		final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env, path);
		// The content type is only set when "mimeType" is given; otherwise the builder is left as
		// created.
		if (mimeType != null) {
			builder.setContentType(mimeType);
		}

		try {
			// URI.create throws IllegalArgumentException for a malformed path, which the
			// IOException handler does not catch, so it propagates unlogged.
			final ByteSource data = _storageServerService.loadFile(URI.create(path));
			builder.setAttachmentData(data);
			return builder.buildAndReturnNewUrl();
		}
		catch (final IOException e) {
			// Passing the exception as the final argument makes SLF4J log its stack trace.
			LOGGER.warn("Failed to load image for email rendering: path={}, mimeType={}, template={}", path, mimeType, env
					.getTemplate()
					.getName(), e);
			throw e;
		}
	}

}
