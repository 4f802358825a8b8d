/*
 * Creates the widget that shows an entity's logo. When a logo name is present it returns an Image
 * loaded from the entity image URL at this creator's size. When the logo is blank it builds a
 * placeholder panel showing the icon configured for the entity type, styled by app colour, type
 * and size. Both paths go through wrap, which returns the widget unchanged here and can be
 * overridden by subclasses to enclose it.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Icon;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Logo handling for Entity
 */
@ParametersAreNonnullByDefault
public class EntityLogoCreator {

    /**
     * Shared instance using ImageSize.SMALL through the no-argument constructor.
     */
    public static final EntityLogoCreator DEFAULT = new EntityLogoCreator();

    private final ImageSize _imageSize;

    public EntityLogoCreator(final ImageSize imageSize) {
        _imageSize = imageSize;
    }

    public EntityLogoCreator() {
        this(ImageSize.SMALL);
    }

    /**
     * Shortcut that takes the app, type and logo name from the EntityInfo.
     */
    @CheckForNull
    public Widget create(final EntityInfo entity, final boolean inverse) {
        return create(entity.getApp(), entity.getType(), entity.getLogo(),
                inverse);
    }

    @Nonnull
    public Widget createDefaultLogo(final CoreApp app, final EntityType type,
            final boolean inverse) {
        // The placeholder icon comes from the host's client configuration for the entity type.
        final ClientEntityConfig config =
                HostPropertiesMediator.getClientEntityConfig(type);
        final SimplePanel logoPanel = new SimplePanel();
        logoPanel.addStyleName("entity-placeholder-logo");
        // In inverse mode the app colour is used as the background and the extra "inverse" class
        // is added; otherwise the app colour is used as the text colour.
        final String themeStyleName =
                inverse ? CssClassUtil.getAppBgColorClass(app) : CssClassUtil.getAppColorClass(app);
        logoPanel.addStyleName(themeStyleName);
        if (inverse) {
            logoPanel.addStyleName("inverse");
        }
        logoPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));
        // The size class is derived from the ImageSize name, so placeholders match the image size
        // in use.
        logoPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));
        logoPanel.add(new Icon(config.getIcon()));
        return wrap(logoPanel);
    }

    @CheckForNull
    public Widget create(final CoreApp app, final EntityType type,
            @Nullable final String logo, final boolean inverse) {
        // A blank logo name falls back to the placeholder, so only this branch depends on the
        // image URL.
        if (!StringUtil.isBlank(logo)) {
            final Image img =
                    new Image(ImageUrlUtil.getFullEntityImageUrl(type,
                            _imageSize,
                            logo));
            return wrap(img);
        } else {
            return createDefaultLogo(app, type, inverse);
        }
    }

    @Nonnull
    protected Widget wrapImage(final Image image) {
        return wrap(image);
    }

    @Nonnull
    protected Widget wrap(final Widget image) {
        return image;
    }

}
