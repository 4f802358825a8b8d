package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityVersionChangedEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Link that opens the print preview of an entity in a new window, in the current locale and
 * layout.
 */
@ParametersAreNonnullByDefault
public class EntityPrintPreviewAnchor extends IconAnchor {

    /**
     * How the link is shown.
     */
    public enum ViewMode {
        /** only the print icon, the text is the tooltip */
        ICON,
        /** the print icon followed by the text */
        ICON_AND_TEXT
    }

    private final EntityId _entityId;
    private final EventManager.EventManagerHelper _eventManagerHelper;

    /**
     * The preview shows the current version of the entity; while the link is attached, it reloads
     * an open preview window when a version of the entity changed.
     */
    private boolean _previewOpened = false;

    public EntityPrintPreviewAnchor(final EntityId entityId, final EventManager eventManager, final ViewMode viewMode,
            @Nullable final String classNames) {
        _entityId = entityId;
        _eventManagerHelper = new EventManager.EventManagerHelper(eventManager);
        final String text = I18nMediator.BASIC_CONSTANTS.openPrintPreview();
        setIcon(IconType.PRINT);
        setTitle(text);
        if (viewMode == ViewMode.ICON_AND_TEXT) {
            setText(text);
        }
        addStyleName("entity-print-preview-anchor");
        if (!StringUtil.isBlank(classNames)) {
            addStyleName(classNames);
        }
        addClickHandler(event -> {
            event.preventDefault();
            openPreview();
        });
    }

    private void openPreview() {
        Window.open(getPreviewUrl(), "printPreview" + _entityId.getId(), "");
        _previewOpened = true;
    }

    @Nonnull
    private String getPreviewUrl() {
        final StringBuilder url = new StringBuilder(UrlUtil.PRINT_PREVIEW_URL)
            .append(UrlUtil.SEPARATOR).append(_entityId.getId())
            .append('?').append(UrlUtil.PRINT_PREVIEW_LOCALE_PARAM).append('=')
            .append(URL.encodeQueryString(LocaleInfo.getCurrentLocaleName()));
        final EntityId layoutEntityId = EntityMediator.getInstance().getCurrentLayoutEntityId();
        if (layoutEntityId != null) {
            url.append('&').append(UrlUtil.PRINT_PREVIEW_CURRENT_LAYOUT_ENTITY_ID).append('=')
                .append(layoutEntityId.getId());
        }
        return url.toString();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        _eventManagerHelper.registerListener(EntityVersionChangedEvent.class, e -> {
            if (_previewOpened && _entityId.equals(e.getVersion().getEntityId())) {
                openPreview();
            }
        });
    }

    @Override
    protected void onUnload() {
        _eventManagerHelper.onUnloadRemoveHandlersFromManager();
        super.onUnload();
    }
}
