package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.NewsPostId;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A news post found by a search.
 */
@ParametersAreNonnullByDefault
public class NewsPostSearchTeaser extends SearchTeaser {

    public NewsPostSearchTeaser(NewsPostId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, CoreApp.NEWS.getAppId());
    }

}
