/*
 * Suggest teaser for a drive share, with the type and app fixed so that callers pass only the id
 * and the names.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A suggested drive share (a top level folder without parent).
 */
@ParametersAreNonnullByDefault
public class ShareSuggestTeaser extends SuggestTeaser {

    public ShareSuggestTeaser(DriveDocumentId id, @Nullable String name, @Nullable String htmlHighlightedName) {
        // Shares carry no image, so both image getters of this teaser return null.
        super(id, "SHARE", name, htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
    }

}
