/*
 * Binds the shared long-id type handler base to AlbumImageId by passing its class to the base
 * constructor, for use in iBATIS mappings.
 */
package de.braretix.onx.album.integration.persistence.ibatis;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

public class AlbumImageIdTypeHandlerCallback
        extends AbstractLongIdTypeHandlerCallback<AlbumImageId> {

    public AlbumImageIdTypeHandlerCallback() {
        super(AlbumImageId.class);
    }

}
