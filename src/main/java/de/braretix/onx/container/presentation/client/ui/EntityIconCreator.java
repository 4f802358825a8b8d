/*
 * Creates the widget that stands for an entity. If the entity's icon name is not blank, it is an
 * image loaded from that name at this creator's size. Otherwise it is a styled placeholder panel
 * holding the icon configured for the entity type. The EntityInfo overload only passes on the
 * entity's type and icon.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Icon;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Icon handling for Entity: the entity's own icon image, or the icon of its type.
 */
@ParametersAreNonnullByDefault
public class EntityIconCreator {

    /**
     * A shared instance using ImageSize.ICON.
     */
    public static final EntityIconCreator DEFAULT = new EntityIconCreator(ImageSize.ICON);

    /**
     * Selects the size in the image URL and is also added to the placeholder as a style class.
     */
    private final ImageSize _imageSize;

    public EntityIconCreator(final ImageSize imageSize) {
        _imageSize = imageSize;
    }

    @Nonnull
    public Widget create(final EntityInfo entity) {
        return create(entity.getType(), entity.getIcon());
    }

    @Nonnull
    public Widget create(final EntityType type, @Nullable final String icon) {
        // A null or blank icon name falls back to the type's placeholder.
        if (!StringUtil.isBlank(icon)) {
            return new Image(ImageUrlUtil.getFullEntityImageUrl(type, _imageSize, icon));
        }
        return createDefaultIcon(type);
    }

    @Nonnull
    public Widget createDefaultIcon(final EntityType type) {
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
        final SimplePanel iconPanel = new SimplePanel();
        iconPanel.addStyleName("entity-placeholder-icon");
        // The type style and the size style, built from the size's string form by CssClassUtil,
        // let CSS tell placeholders of different types and sizes apart.
        iconPanel.addStyleName("app-color");
        iconPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));
        iconPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));
        iconPanel.add(new Icon(config.getIcon()));
        return iconPanel;
    }
}
