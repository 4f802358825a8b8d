package de.braretix.connect.api.document.controller;

import de.braretix.onx.common.server.model.URLResourceWithHeaders;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.ContentDisposition;

/**
 * The content of a drive document, streamed from the download URL of the internal drive API. The
 * file name is the one drive sends in its Content-Disposition header.
 */
@ParametersAreNonnullByDefault
class DriveDocumentResource extends URLResourceWithHeaders {

    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    DriveDocumentResource(final String downloadUrl) {
        super(downloadUrl);
    }

    @CheckForNull
    @Override
    public String getFilename() {
        for (final String header : getHeaders().keySet()) {
            if (CONTENT_DISPOSITION.equalsIgnoreCase(header)) {
                final List<String> values = getHeaders().get(header);
                if (values != null && !values.isEmpty()) {
                    return ContentDisposition.parse(values.get(0)).getFilename();
                }
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "Drive document at " + _url;
    }
}
