package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base of the entries of a search result: the found item, its type name, display name, image and
 * the time it was last modified, and the app it belongs to.
 */
@ParametersAreNonnullByDefault
public abstract class SearchTeaser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ItemId _id;
    private final String _type;
    private final String _name;
    private final String _imageUrl;
    private final String _imageUrlPattern;
    private final Date _modifyDate;
    private final AppId _appId;

    protected SearchTeaser(ItemId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate, AppId appId) {
        _id = id;
        _type = type;
        _name = name;
        _imageUrl = imageUrl;
        _imageUrlPattern = imageUrlPattern;
        _modifyDate = modifyDate;
        _appId = appId;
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
    public String getImageUrl() {
        return _imageUrl;
    }

    @CheckForNull
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }

    @CheckForNull
    public Date getModifyDate() {
        return _modifyDate;
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

}
