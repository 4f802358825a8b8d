/*
 * Builds the slideshow picture widget for an entity: an Image loaded from the entity's slideshow
 * image URL at the creator's ImageSize, or, when no image is set, a styled placeholder panel
 * holding the entity type's configured icon. Both paths use the same size, so the placeholder can
 * be styled to match the image it replaces.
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

@ParametersAreNonnullByDefault
public class EntitySlideshowCreator {

    /**
     * Shared instance that requests images at their original, unscaled size.
     */
    public static final EntitySlideshowCreator DEFAULT = new EntitySlideshowCreator(ImageSize.ORIGINAL_UNSCALED);

    private final ImageSize _imageSize;

    public EntitySlideshowCreator(final ImageSize imageSize) {
        _imageSize = imageSize;
    }

    /**
     * Creates a default slideshow widget in the given size.
     */
    @Nonnull
    public Widget createDefaultSlideshow(final EntityType type, final boolean inverse) {
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
        final SimplePanel iconPanel = new SimplePanel();
        iconPanel.addStyleName("entity-placeholder-slideshow");
        // The inverse flag swaps the theme colour from the text colour class to the background
        // colour class and also adds an "inverse" class.
        String themeStyleName = inverse ? "app-bg-color" : "app-color";
        iconPanel.addStyleName(themeStyleName);
        if (inverse) {
            iconPanel.addStyleName("inverse");
        }
        iconPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));
        // The size becomes a CSS class built from the ImageSize's string form, so the stylesheet
        // can size the placeholder per image size.
        iconPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));
        iconPanel.add(new Icon(config.getIcon()));
        return iconPanel;
    }

    /**
     * Creates a slideshow widget for the given entity.
     */
    @Nonnull
    public Widget create(final EntityInfo entity, final boolean inverse) {
        return create(entity.getType(), entity.getSlideshowImage(), inverse);
    }

    /**
     * Creates a slideshow widget or a default picture if no slideshow image
     * is given
     */
    @Nonnull
    private Widget create(final EntityType type, @Nullable final String slideshowImage, final boolean inverse) {
        // A null or blank image name falls through to the placeholder built from the entity type.
        if (!StringUtil.isBlank(slideshowImage)) {
            final String imageUrl = ImageUrlUtil.getFullEntitySlideshowImageUrl(type, _imageSize, slideshowImage);
            return new Image(imageUrl);
        } else {
            return createDefaultSlideshow(type, inverse);
        }
    }
}
