package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.NewsChannelId;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A news channel found by a search.
 */
@ParametersAreNonnullByDefault
public class NewsChannelSearchTeaser extends SearchTeaser {

    public NewsChannelSearchTeaser(NewsChannelId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, CoreApp.NEWS.getAppId());
    }

}
