package de.braretix.onx.drive.presentation.client;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Hosts the drive's JavaScript folder app for the documents of one entity. Navigation inside the
 * app is kept in the history below the given base token; the callback runs whenever the app
 * changed the folder's content.
 */
@ParametersAreNonnullByDefault
public class JustDriveFolderApp extends JavascriptAppWidget {

    private final EntityId _rootItemId;

    public JustDriveFolderApp(final CoreApp app, final EntityId rootItemId, final String historyBaseName,
            final Runnable onContentChanged) {
        super(getDriveFolderApp(), null);
        _rootItemId = rootItemId;
        addStyleName("drive-folder-app");
        setOptions(createOptions(LocaleInfo.getCurrentLocaleName(), app.getName(), rootItemId.asString(),
                historyBaseName, onContentChanged));
    }

    /**
     * @return the entity whose documents the app shows
     */
    @Nonnull
    public EntityId getRootItemId() {
        return _rootItemId;
    }

    @Nonnull
    private static native JavaScriptObject createOptions(String locale, String app, String rootItemId,
            String historyBaseName, Runnable onContentChanged) /*-{
        return {
            locale : locale,
            app : app,
            rootItemId : rootItemId,
            historyBaseName : historyBaseName,
            onContentChanged : $entry(function() {
                onContentChanged.@java.lang.Runnable::run()();
            })
        };
    }-*/;

    /**
     * Static because it is evaluated as an argument to super(), before the instance exists.
     */
    @Nonnull
    private static native JavaScriptObject getDriveFolderApp() /*-{
        return $wnd.de.braretix.onx.drive.JustDriveFolderApp;
    }-*/;
}
