/*
 * A serializable, read-only snapshot of the theme that applies to the current entity. It holds the
 * current entity's id and type, the id of the entity that supplies the layout, the theme id, and
 * the current and original banner URLs. The values are set once by the constructor and then only
 * read through getters.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.design.shared.model.ThemeId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CurrentThemeInfo implements Serializable {

    private static final long   serialVersionUID = 1L;

    private EntityId            _currentEntityId;

    private EntityType          _currentEntityType;

    private EntityId            _layoutEntityId;

    private String              _layoutEntityName;

    private String              _banner;

    private String              _originalBanner;

    private ThemeId             _themeId;

    @Deprecated
    public CurrentThemeInfo() {
    }

    /**
     * Only the theme id is required; the entity ids, the type and both banner URLs may be null.
     * Note the argument order: the theme id comes fourth, before the two URLs.
     */
    public CurrentThemeInfo(@Nullable final EntityId currentEntityId,
                            @Nullable final EntityType currentEntityType,
                            @Nullable final EntityId layoutEntityId,
                            @Nonnull final ThemeId themeId,
                            @Nullable final String bannerUrl,
                            @Nullable final String originalBannerUrl) {
        this._currentEntityId = currentEntityId;
        this._currentEntityType = currentEntityType;
        this._layoutEntityId = layoutEntityId;
        this._themeId = themeId;
        this._banner = bannerUrl;
        this._originalBanner = originalBannerUrl;
    }

    /**
     * @return the currentEntityId
     */
    @CheckForNull
    public EntityId getCurrentEntityId() {
        return this._currentEntityId;
    }

    /**
     * @return the layoutEntityId
     */
    @CheckForNull
    public EntityId getLayoutEntityId() {
        return this._layoutEntityId;
    }

    /**
     * @return the banner
     */
    @CheckForNull
    public String getBanner() {
        return this._banner;
    }

    /**
     * Returns the originalBannerUrl passed to the constructor, which may differ from getBanner or
     * be null.
     */
    @CheckForNull
    public String getOriginalBanner() {
        return _originalBanner;
    }

    /**
     * @return the currentEntityType
     */
    @CheckForNull
    public EntityType getCurrentEntityType() {
        return this._currentEntityType;
    }

    /**
     * @return the themeId
     */
    @Nonnull
    public ThemeId getThemeId() {
        return this._themeId;
    }

    /**
     * Lists every field, including the layout entity name, which no constructor here assigns.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("currentEntityId", _currentEntityId)
                .add("layoutEntityId", _layoutEntityId)
                .add("currentEntityType", _currentEntityType)
                .add("layoutEntityName", _layoutEntityName)
                .add("banner", _banner)
                .add("originalBanner", _originalBanner)
                .add("themeId", _themeId)
                .toString();
    }
}
