package de.braretix.onx.common.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Icon of a webpage, used to display to users when writing a link to that page
 */
public class Favicon implements Serializable {

    /**
     * content type of the frontend favicon
     */
    public static final String IMAGE_X_ICON = "image/x-icon";

    /**
     * Default favicon
     */
    public static final Favicon DEFAULT = new Favicon(
            Preconditions.checkNotNull(Favicon.class.getResource("link_icon.png")),
            "image/png");

    /**
     * {@link Serializable} kind
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are final and of Serializable types, so an instance serializes completely.
     */
    private final String _contentType;
    private final URL _url;

    /**
     * Nulls are not checked here. The annotations document the contract but do not enforce it.
     */
    public Favicon(@Nonnull final URL url, @Nonnull final String contentType) {
        super();
        this._url = url;
        this._contentType = contentType;
    }

    /**
     * MIME-type of the icon
     * 
     * @return Content type
     */
    @Nonnull
    public String getContentType() {
        return _contentType;
    }

    /**
     * URL of the icon
     * 
     * @return URL
     */
    @Nonnull
    public URL getUrl() {
        return _url;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentType", _contentType)
                .add("url", _url)
                .toString();
    }
}
