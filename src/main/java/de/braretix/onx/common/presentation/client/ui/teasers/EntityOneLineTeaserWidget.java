/*
 * Compact teaser made of a small icon image and the entity name, which links to the entity
 * overview when the entity is visible. The template is bound first, and then its image and link
 * panels are filled.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

public class EntityOneLineTeaserWidget extends Composite {

    @UiTemplate("templates/EntityOneLineTeaserWidget.ui.xml")
    interface EntityOneLineTeaserWidgetUIBinder extends UiBinder<FlowPanel, EntityOneLineTeaserWidget> {
    }

    private final static EntityOneLineTeaserWidgetUIBinder UI_BINDER = GWT
            .create(EntityOneLineTeaserWidgetUIBinder.class);

    @UiField
    FlowPanel _linkPanel;

    @UiField
    FlowPanel _imagePanel;

    public EntityOneLineTeaserWidget(@Nonnull final EntityInfo teaser) {
        initWidget(UI_BINDER.createAndBindUi(this));

        // The image URL is built from the entity type, the ICON_SMALL size and the entity's icon.
        final Image image = new Image(
                ImageUrlUtil.getFullEntityImageUrl(teaser.getType(), ImageSize.ICON_SMALL, teaser.getIcon()));
        _imagePanel.add(image);

        // Highlight markup is stripped from the name, because it is shown as plain widget text.
        final String name = HTMLUtil.removeHighlightTag(teaser.getName());
        // A visible entity gets a Hyperlink to its overview token; otherwise the name is shown as
        // a Label.
        if (teaser.isVisible()) {
            _linkPanel.add(new Hyperlink(name, EntityOverviewHandler.token(teaser.getId())));
        } else {
            _linkPanel.add(new Label(name));
        }
    }

}
