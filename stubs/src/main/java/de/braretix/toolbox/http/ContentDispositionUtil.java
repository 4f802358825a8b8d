// Stand-in for the maker's toolbox library (not served by any registry): writes Content-Disposition
// headers; the header value itself is built by Spring's ContentDisposition.
package de.braretix.toolbox.http;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;

/**
 * Helpers for the Content-Disposition header.
 */
public final class ContentDispositionUtil {

    private ContentDispositionUtil() {
    }

    /**
     * Marks the response as a download with the given file name. Non-ASCII names are encoded as
     * UTF-8 (RFC 6266 / RFC 5987), so browsers show the original name.
     *
     * @param headerSetter sets a header, e.g. {@code response::setHeader}
     * @param filename the file name offered to the user
     */
    public static void setContentDispositionAttachment(final BiConsumer<String, String> headerSetter, final String filename) {
        final ContentDisposition disposition = ContentDisposition.attachment()
                .filename(filename, StandardCharsets.UTF_8)
                .build();
        headerSetter.accept(HttpHeaders.CONTENT_DISPOSITION, disposition.toString());
    }
}
