/*
 * Builds a one-line waiting-list notice for an entity: a large, fixed-width sort icon followed by
 * a localized message that contains the entity's name as a link or label. Clicks on that name go
 * to the presenter given at construction. The panel built by renderEntityMessage is what asWidget
 * returns, so rendering has to happen first.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WaitingListOverlayNotificationViewImpl implements WaitingListOverlayNotificationView {

    private final WaitingListOverlayNotificationViewPresenter _presenter;
    private FlowPanel _messagePanel;

    public WaitingListOverlayNotificationViewImpl(final WaitingListOverlayNotificationViewPresenter presenter) {
        _presenter = presenter;
    }

    @Override
    public void renderEntityMessage(final EntityInfo entityInfo) {
        EntityType entityType = entityInfo.getType();

        Icon icon = new Icon(IconType.SORT_BY_ORDER);
        icon.setIconSize(IconSize.LARGE);
        icon.addStyleName("icon-fixed-width");

        // Each call creates a fresh panel and replaces the field, so a widget fetched earlier
        // through asWidget keeps showing the old message.
        _messagePanel = new FlowPanel();
        _messagePanel.add(icon);

        // The text comes from the entity type's message bundle with WidgetUtil.getWrappedKey(0) as
        // its argument; i18nLinkedText fills the panel from that text and the link or label built
        // by EntityUtils.
        WidgetUtil.i18nLinkedText(
            I18nMediator.getEntityMessagesByEntityType(entityType).notificationOnWaitingList(entityType,
                WidgetUtil.getWrappedKey(0)),
            _messagePanel,
            EntityUtils.createEntityNameLinkOrLabel(entityInfo, EntityUtils.EntityLinkOptions.create(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _presenter.entityClicked();
            }
        })));
    }

    @Override
    public Widget asWidget() {
        // Null until renderEntityMessage has run.
        return _messagePanel;
    }
}
