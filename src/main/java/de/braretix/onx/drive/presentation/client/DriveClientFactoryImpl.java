/*
 * Implements DriveClientFactory for GWT. URL builders join a base path with the document or share
 * id, history tokens come from PreviewManager, and icons come from compile-time SafeHtml
 * templates. Translation, icon lookup, share access and folder refresh are forwarded through JSNI
 * to JavaScript functions on the host window. The ClientFactory given at construction supplies
 * only the current locale.
 */
package de.braretix.onx.drive.presentation.client;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import java.util.function.IntConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveClientFactoryImpl implements DriveClientFactory {
    /**
     * Base path used by the one-argument urlToFile and urlToFolder overloads.
     */
    private static final String DEFAULT_BASENAME = "/drive";
    /**
     * GWT.create generates the template implementation at compile time; the HTML is fixed, so no
     * input reaches the markup.
     */
    private static final DriveTemplates TEMPLATES = GWT.create(DriveTemplates.class);

    interface DriveTemplates extends SafeHtmlTemplates {
        @Nonnull
        @Template("<i class=\"app-drive-color fa fa-lg fa-folder\"></i>")
        SafeHtml folderIcon();
        
        @Nonnull
        @Template("<i class=\"app-drive-color fa fa-lg fa-hdd\"></i>")
        SafeHtml shareIcon();
    }

    private final ClientFactory _clientFactory;

    public DriveClientFactoryImpl(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    @Override
    public void translate(final String key, final StringCallback i18nCallback) {
        translateNative(key, _clientFactory.getCurrentLocale(), i18nCallback);
    }

    @Override
    public String urlToShare(final DriveShareId id) {
        // Ignores DEFAULT_BASENAME and always uses the /drive/share/ prefix.
        return "/drive/share/" + id.asString();
    }
    
    @Override
    public String urlToFile(DriveDocumentId id) {
        return urlToFile(id, DEFAULT_BASENAME);
    }

    @Override
    public @Nonnull String urlToFile(final DriveDocumentId id, final String basename) {
        // For example, basename "/drive" and an id whose getId() is 42 give "/drive/file/42";
        // urlToFolder follows the same pattern with /folder/.
        return basename + "/file/" + id.getId();
    }

    @Override
    public String urlToFolder(DriveDocumentId id) {
        return urlToFolder(id, DEFAULT_BASENAME);
    }

    @Override
    public String urlToFolder(final DriveDocumentId id, final String basename) {
        return basename + "/folder/" + id.getId();
    }
    
    private @Nonnull String getDefaultHistoryToken(final DriveDocumentId id) {
        return PreviewManager.getPreviewLinkForCurrentLocation(id, null);
    }
    
    @Override
    public String getHistoryToken(final DriveDocumentId id, final ItemId parentId) {
        if (parentId == null) {
            return getDefaultHistoryToken(id);
        }
        
        // Only an EntityId parent produces an entity-scoped preview link; any other ItemId kind
        // falls back to the same link as a null parent.
        return parentId.accept(new DefaultItemIdVisitor<String>() {
            @Override
            public String visitDefault(final ItemId itemId) {
                return getDefaultHistoryToken(id);
            }
            
            @Override
            public String visit(final EntityId entityId) {
                return PreviewManager.getPreviewLinkForCurrentLocation(id, entityId);
            }
        });
    }

    @Override
    public String getIconUrlForMimeType(@Nullable final String mimeType) {
        // A null MIME type is turned into an empty string before it is passed into JavaScript.
        return nativeGetIconUrlForMimeType(Strings.nullToEmpty(mimeType));
    }

    /**
     * Passes a JavaScript function that forwards the translated string into the Java callback, so
     * the result is delivered asynchronously.
     */
    private static native @Nonnull String translateNative(String key, String locale, StringCallback callback) /*-{
        $wnd.de.braretix.core.i18n.I18nHelper.translate(key, locale,
                function (s) {
                    callback.@DriveClientFactory.StringCallback::call(*)(s);
                });
    }-*/;
    
    /**
     * The || null turns any falsy JavaScript result, such as undefined or an empty string, into
     * null, which is why callers must expect null.
     */
    private static native @CheckForNull String nativeGetIconUrlForMimeType(String mimeType) /*-{
        return $wnd.de.braretix.onx.drive.getIconUrlForMimeType(mimeType) || null;
    }-*/;

    @Override
    public SafeHtml getFolderIcon() {
        return TEMPLATES.folderIcon();
    }

	@Override
	public SafeHtml getShareIcon() {
		return TEMPLATES.shareIcon();
	}

	@Override
	public void grantShareAccess(PersonId personId, DriveShareId shareId, String permission, IntConsumer callback) {
		// The person id is unwrapped to a JavaScript number and the share id to its string form
		// before the native overload is called.
		grantShareAccess(personId.getId(), shareId.asString(), permission, callback);
	}

	/**
	 * The JavaScript result t is forwarded to IntConsumer.accept as an int.
	 */
	private native void grantShareAccess(final double personId, final String shareId, final String permission, final IntConsumer callback) /*-{
		$wnd.de.braretix.onx.drive.grantShareAccess(personId, shareId, permission, function(t) {
			callback.@IntConsumer::accept(I)(t);
		});
    }-*/;
	
	private native void nativeRefreshFolder(final String folderId) /*-{
		$wnd.de.braretix.onx.drive.refreshFolder(folderId);
	}-*/;

    @Override
    public void refreshFolder(String folderId) {
        nativeRefreshFolder(folderId);
    }
}
