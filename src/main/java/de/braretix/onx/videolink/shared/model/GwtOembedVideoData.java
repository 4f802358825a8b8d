package de.braretix.onx.videolink.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Repräsentation für die Oembed-Daten eines externen Videos (auf externen
 * Hostern), wobei diese Implementierung sich für die GWT-Serialisierung eignet
 * und eine Implementation von {@link OembedVideoData} ist.
 *
 */
public class GwtOembedVideoData implements OembedVideoData, Serializable
{
    /**
     * Standard-ID für die Serialisierung
     */
    private static final long serialVersionUID = 1L;

    /**
     * Thumbnail-Url
     */
    private String _thumbnailUrl;

    /**
     * Titel des Videos
     */
    private String _title;

    /**
     * Embedding HTML String
     */
    private String _html;

    /**
     * Konstruktor, nur für die Serialisierung
     */
    @Deprecated
    public GwtOembedVideoData()
    {
        // nothing to do here
    }

    /**
     * Konstruktor, der eine übergebene Implementation von {@link OembedVideoData}
     * in eine serialisierbare Implementation {@link GwtOembedVideoData}
     * konvertiert.
     *
     * @param oembedVideoData
     *            die zu konvertierenden Oembed-Daten
     */
    public GwtOembedVideoData(@Nonnull final OembedVideoData oembedVideoData)
    {
        // Values are taken once at construction. Later changes to the source object are not seen
        // here.
        super();
        this._title = oembedVideoData.getTitle();
        // The title and the thumbnail URL may be null, as the interface allows. Only the HTML is
        // declared non-null.
        this._thumbnailUrl = oembedVideoData.getThumbnailUrl();
        this._html = oembedVideoData.getHtml();
    }

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // getter
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    @Override
    public String getTitle()
    {
        return _title;
    }

    @Override
    public String getThumbnailUrl()
    {
        return _thumbnailUrl;
    }

    @Override
    public String getHtml()
    {
        return _html;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Includes the whole embed HTML, so the output can be long.
        return MoreObjects.toStringHelper(this).add("title", _title)
                .add("thumbnailUrl", _thumbnailUrl)
                .add("html", _html)
                .toString();
    }

}
