package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A suggested entity with its start time (for events) and type icon.
 */
@ParametersAreNonnullByDefault
public class EntitySuggestTeaser extends SuggestTeaser {

    private final Date _startAt;
    private final String _icon;

    public EntitySuggestTeaser(EntityId id, String type, @Nullable String name, @Nullable String htmlHighlightedName, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date startAt, String icon, AppId appId) {
        super(id, type, name, htmlHighlightedName, appId, imageUrl, imageUrlPattern);
        _startAt = startAt;
        _icon = icon;
    }

    @CheckForNull
    public Date getStartAt() {
        return _startAt;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

}
