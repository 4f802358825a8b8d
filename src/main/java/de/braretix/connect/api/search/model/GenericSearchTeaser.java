package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A search result entry with the fields the query was found in, by field name.
 */
@ParametersAreNonnullByDefault
public class GenericSearchTeaser extends SearchTeaser {

    private final ImmutableMap<String, ImmutableList<String>> _fields;

    public GenericSearchTeaser(ItemId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate, ImmutableMap<String, ImmutableList<String>> fields, AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, appId);
        _fields = fields;
    }

    @Nonnull
    public ImmutableMap<String, ImmutableList<String>> getFields() {
        return _fields;
    }

}
