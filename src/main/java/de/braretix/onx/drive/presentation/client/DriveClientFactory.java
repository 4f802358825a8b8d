/*
 * Client-side services the drive UI relies on: building URLs and history tokens for shares, files
 * and folders, supplying icons, translating keys, granting share access and refreshing a folder.
 * Translation and share access report their results later through callbacks rather than return
 * values.
 */
package de.braretix.onx.drive.presentation.client;

import com.google.gwt.safehtml.shared.SafeHtml;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import java.util.function.IntConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveClientFactory {
    /**
     * Single-method callback, so a lambda can receive the translated string once it is available.
     */
    @FunctionalInterface
    @ParametersAreNonnullByDefault
    public static interface StringCallback {
        public void call(final String value);
    }

    /**
     * Returns nothing; the translation arrives later through i18nCallback.
     */
    public void translate(String key, StringCallback i18nCallback);
    
    public @Nonnull String urlToShare(DriveShareId id);
    
    public @Nonnull String urlToFolder(DriveDocumentId id);
    
    public @Nonnull String urlToFile(DriveDocumentId id);
    
    public @Nonnull String urlToFile(DriveDocumentId id, String basename);
    
    public @Nonnull String urlToFolder(DriveDocumentId id, String basename);
    
    /**
     * parentId may be null, and a token must still be returned in that case.
     */
    public @Nonnull String getHistoryToken(DriveDocumentId id, @Nullable ItemId parentId);

    /**
     * Returns the URL of the icon for the given MIME type or {@code null} if there is no such icon.
     */
    public @CheckForNull String getIconUrlForMimeType(@Nullable String mimeType);

    public @Nonnull SafeHtml getFolderIcon();
    
    public @Nonnull SafeHtml getShareIcon();

    public void grantShareAccess(PersonId personId, DriveShareId shareId, String permission, IntConsumer callback);
    
    public void refreshFolder(String folderId);
}
