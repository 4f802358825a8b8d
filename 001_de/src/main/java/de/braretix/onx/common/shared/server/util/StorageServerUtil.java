/*
 * Server helpers for stored images: map image MIME types to format names, open an image URL as a
 * URLImageFile, name profile images, and check "ok" replies.
 */
package de.braretix.onx.common.shared.server.util;

import com.ellebex.toro.common.shared.server.storage.URLImageFile;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageServerUtil {

	private static final Logger LOG = LoggerFactory.getLogger(StorageServerUtil.class);

	@CheckForNull
	public static String getFormatNameFromContentType(@Nonnull final String contentType) {
		// The match is exact, so a type that carries parameters or differs in case yields null. A
		// null content type also yields null.
		if ("image/jpeg".equals(contentType)) {
			return "jpg";
		} else if ("image/gif".equals(contentType)) {
			return "gif";
		} else if ("image/png".equals(contentType)) {
			return "png";
		}

		return null;
	}

	@CheckForNull
	public static URLImageFile createURLImageFile(@Nonnull final String urlOfImage) {
		try {
			final URL url = new URL(urlOfImage);
			final URLConnection conn = url.openConnection();
			// For HTTP, reading the content type makes the connection to the server.
			final String formatType = getFormatNameFromContentType(conn.getContentType());
			if (formatType == null) {
				// Unsupported formats release the HTTP connection here. On success the open
				// connection is handed to URLImageFile instead.
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
				return null;
			}

			return new URLImageFile(url, conn, formatType);
		} catch (final MalformedURLException e) {
			LOG.warn("Image url " + urlOfImage + " is malformed");
		} catch (final IOException e) {
			LOG.warn("Cannot connect to image url " + urlOfImage);
		}

		return null;
	}

	@Nonnull
	public static String createRandomFilenameOfProfileImage(@Nonnull final PersonId personId, @Nonnull final String fileExtension)
	{
		// The extension is appended as given, so it must include its own dot: id "p1" and ".png"
		// give "p1-<hex>.png".
		return personId.getId() + "-" + SecureRandomUtil.randomHex() + fileExtension;
	}

	public static boolean isOk(@Nullable final String s) {
		// Null becomes empty and so returns false, while " OK " returns true.
		return "ok".equalsIgnoreCase(StringUtils.trimToEmpty(s));
	}
}
