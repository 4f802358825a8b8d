/*
 * Helpers for stored image files: mapping image content types to format names, opening a URL as a
 * URLImageFile, naming profile images and checking textual "ok" replies.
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

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageServerUtil {
    private static final Logger LOG = LoggerFactory.getLogger(StorageServerUtil.class);

    /**
     * Only the three exact content types are mapped; anything else, including null or a type
     * carrying parameters, gives null.
     */
    public static @Nullable String getFormatNameFromContentType(final @Nullable String contentType) {
        if ("image/jpeg".equals(contentType)) {
            return "jpg";
        }

        if ("image/gif".equals(contentType)) {
            return "gif";
        }

        if ("image/png".equals(contentType)) {
            return "png";
        }

        return null;
    }

    /**
     * Returns null for a malformed URL, a connection error or an unsupported content type; on
     * success the open connection is handed to the URLImageFile.
     */
    public static @Nullable URLImageFile createURLImageFile(final String urlOfImage) {
        try {
            final URL url = new URL(urlOfImage);
            final URLConnection conn = url.openConnection();
            final String formatType = getFormatNameFromContentType(conn.getContentType());
            if (formatType == null) {
                // For an unsupported type the connection is released before returning null: HTTP
                // connections are disconnected, others have their stream closed.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                } else {
                    conn.getInputStream().close();
                }
                return null;
            }
            return new URLImageFile(url, conn, formatType);
        } catch (final MalformedURLException e) {
            // url is wrong format
            LOG.warn("Image url " + urlOfImage + " is malformed");
        } catch (final IOException e) {
            LOG.warn("Cannot connect to image url " + urlOfImage);
        }
        return null;
    }

    /**
     * No separator is inserted before fileExtension, so it must carry its own dot if one is
     * wanted, e.g. id 42 and ".png" give "42-<hex>.png".
     */
    public static String createRandomFilenameOfProfileImage(final PersonId personId, final String fileExtension) {
        return personId.getId() + "-" + SecureRandomUtil.randomHex() + fileExtension;
    }

    /**
     * Trimming lets " OK " count as ok; null becomes the empty string and gives false.
     */
    public static boolean isOk(final @Nullable String s) {
        return "ok".equalsIgnoreCase(StringUtils.trimToEmpty(s));
    }
}
