package de.braretix.connect.api.entity.model;

import de.braretix.api.connect.common.model.BasicTeaser;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A short view of an entity for lists: name, type, image, time and place (for events) and icon.
 */
@ParametersAreNonnullByDefault
public class EntityTeaser extends BasicTeaser<EntityId> {

    private static final long serialVersionUID = 1L;

    private final Date _startAt;
    private final Date _endAt;
    private final String _location;
    private final String _icon;

    public EntityTeaser(EntityId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date startAt, @Nullable Date endAt, @Nullable String location, @Nullable String icon, AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, appId);
        _startAt = startAt;
        _endAt = endAt;
        _location = location;
        _icon = icon;
    }

    @CheckForNull
    public Date getStartAt() {
        return _startAt;
    }

    @CheckForNull
    public Date getEndAt() {
        return _endAt;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    @CheckForNull
    public String getIcon() {
        return _icon;
    }

}
