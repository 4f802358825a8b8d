package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Services around handling image file for entity. Can handle icon, logo and slideshow.
 *
 *
 */
@ParametersAreNonnullByDefault
public interface EntityImageService {

    /**
     * These are the only image kinds saveEntityImage accepts. Each one names a separate image slot
     * of an entity.
     */
    enum EntityImageType {
        SLIDESHOW,

        LOGO,

        ICON
    }

    /**
     * saves the provided base64 encoded String as one of the images for the entity.
     *
     * @param entityId
     *            the entity id
     * @param imageType
     * @param base64Data
     *            base64 encoded image
     * @param authContext
     */
    void saveEntityImage(EntityId entityId, EntityImageType imageType, String base64Data,
            AuthorizationCheckContext authContext);
}
