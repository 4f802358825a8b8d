package de.braretix.onx.common.server.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Everything we would want to know about a link
 */
public class LinkInfoWithIcon implements Serializable {
    /**
     * {@link Serializable} kind
     */
    private static final long serialVersionUID = 1L;

    /**
     * The title is the only state this class holds.
     */
    private final String _title;

    public LinkInfoWithIcon(@Nonnull final String title) {
        super();
        this._title = title;
    }

    /**
     * Title of the website
     * 
     * @return Title
     */
    @Nonnull
    public String getTitle() {
        return _title;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", _title)
                .toString();
    }

}
