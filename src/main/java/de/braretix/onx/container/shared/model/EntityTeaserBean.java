/*
 * Teaser that wraps an EntityInfo and forwards every EntityInfo getter to it, while keeping its
 * own teaser type, text and publication date. Only the teaser type can change after construction,
 * through setTeaserType; the wrapped info is fixed and is returned as is by getEntityInfo.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of {@link EntityTeaser}.
 */
@ParametersAreNonnullByDefault
public class EntityTeaserBean implements EntityTeaser {

    /**
     * A serialized form written with a different value is rejected with InvalidClassException when
     * it is read.
     */
    private static final long serialVersionUID = 3L;

    private EntityInfo _entityInfo;
    private TeaserType _teaserType;
    private String _teaserText;
    private DateWithoutTimezone _publicationDate;

    /**
     * Leaves every field null; since no setter assigns _entityInfo, the delegating getters such as
     * getId throw NullPointerException on such an instance unless the field is restored by
     * deserialization.
     */
    @Deprecated
    protected EntityTeaserBean() {
    }

    /**
     * Only publicationDate may be null; the other arguments fall under the class-wide non-null
     * default, and entityInfo must be present for the delegating getters to work.
     */
    public EntityTeaserBean(
            final EntityInfo entityInfo,
            final TeaserType teaserType,
            final String teaserText,
            @Nullable final DateWithoutTimezone publicationDate) {

        _entityInfo = entityInfo;
        _teaserType = teaserType;
        _teaserText = teaserText;
        _publicationDate = publicationDate;
    }

    public void setTeaserType(final TeaserType teaserType) {
        _teaserType = teaserType;
    }

    @Override
    public TeaserType getTeaserType() {
        return _teaserType;
    }

    @Override
    public String getTeaserText() {
        return _teaserText;
    }

    /**
     * Taken from the wrapped info, so two teasers over the same info share an id even when their
     * teaser texts differ.
     */
    @Override
    public EntityId getId() {
        return _entityInfo.getId();
    }

    @Override
    public String getName() {
        return _entityInfo.getName();
    }

    @Override
    public String getLogo() {
        return _entityInfo.getLogo();
    }

    @Override
    public String getIcon() {
        return _entityInfo.getIcon();
    }

    @Override
    public String getSlideshowImage() {
        return _entityInfo.getSlideshowImage();
    }

    @Override
    public EntityType getType() {
        return _entityInfo.getType();
    }

    @Override
    public DateWithoutTimezone getStartAt() {
        return _entityInfo.getStartAt();
    }

    @Override
    public DateWithoutTimezone getEndAt() {
        return _entityInfo.getEndAt();
    }

    @Override
    public TimeZone getTimeZone() {
        return _entityInfo.getTimeZone();
    }

    @Override
    public String getLocation() {
        return _entityInfo.getLocation();
    }

    @Override
    public boolean isVisible() {
        return _entityInfo.isVisible();
    }

    @Nonnull
    public EntityInfo getEntityInfo() {
        return _entityInfo;
    }

    /**
     * Held by the bean itself rather than taken from the wrapped info, and may be null.
     */
    @Override
    public DateWithoutTimezone getPublicationDate() {
        return this._publicationDate;
    }

    @Override
    public EntityMemberWorkflow getMemberWorkflow() {
        return _entityInfo.getMemberWorkflow();
    }

    @Override
    public CoreApp getApp() {
        return _entityInfo.getApp();
    }

    @Override
    public TenantId getTenantId() {
        return _entityInfo.getTenantId();
    }

    @Override
    public String toString() {
        // Lists the wrapped info, teaser type and text; the publication date is not printed.
        return MoreObjects.toStringHelper(this)
                .add("entityInfo", _entityInfo)
                .add("teaserType", _teaserType)
                .add("teaserText", _teaserText)
                .toString();
    }
}
