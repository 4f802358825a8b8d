package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity found by a search, with the name of its type icon.
 */
@ParametersAreNonnullByDefault
public class EntitySearchTeaser extends GenericSearchTeaser {

    private final String _icon;

    public EntitySearchTeaser(EntityId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate, ImmutableMap<String, ImmutableList<String>> fields, String icon, AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, fields, appId);
        _icon = icon;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

}
