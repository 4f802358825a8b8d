/*
 * Immutable, serializable value describing one suggest entry; subclasses such as the drive share
 * teaser pass fixed type and app values to this constructor, which stores every argument
 * unchanged.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entry of a suggest (search as you type) result: the item, its type name, display name with
 * the matched part highlighted as HTML, its app and image.
 */
@ParametersAreNonnullByDefault
public class SuggestTeaser implements Serializable {

    /**
     * Explicit version for Java serialization instead of one computed from the class layout.
     */
    private static final long serialVersionUID = 1L;

    private final ItemId _id;
    private final String _type;
    /**
     * The name and its HTML-highlighted form are stored separately and may each be null; nothing
     * here derives one from the other.
     */
    private final String _name;
    private final String _htmlHighlightedName;
    private final AppId _appId;
    /**
     * The image URL and URL pattern are both optional; the drive share teaser leaves both null.
     */
    private final String _imageUrl;
    private final String _imageUrlPattern;

    public SuggestTeaser(ItemId id, String type, @Nullable String name, @Nullable String htmlHighlightedName, AppId appId, @Nullable String imageUrl, @Nullable String imageUrlPattern) {
        _id = id;
        _type = type;
        _name = name;
        _htmlHighlightedName = htmlHighlightedName;
        _appId = appId;
        _imageUrl = imageUrl;
        _imageUrlPattern = imageUrlPattern;
    }

    @Nonnull
    public ItemId getId() {
        return _id;
    }

    @Nonnull
    public String getType() {
        return _type;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getHtmlHighlightedName() {
        return _htmlHighlightedName;
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

    @CheckForNull
    public String getImageUrl() {
        return _imageUrl;
    }

    @CheckForNull
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }

}
