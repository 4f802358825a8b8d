package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A suggested drive folder and the item it lies in.
 */
@ParametersAreNonnullByDefault
public class FolderSuggestTeaser extends SuggestTeaser {

    private final ItemId _parentId;

    public FolderSuggestTeaser(DriveDocumentId id, ItemId parentId, @Nullable String name, @Nullable String htmlHighlightedName) {
        super(id, "FOLDER", name, htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
        _parentId = parentId;
    }

    @Nonnull
    public ItemId getParentId() {
        return _parentId;
    }

}
