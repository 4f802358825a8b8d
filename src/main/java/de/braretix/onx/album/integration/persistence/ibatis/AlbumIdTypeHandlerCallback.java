/*
 * Binds the shared long-id type handler base to AlbumId by passing its class to the base
 * constructor, for use in iBATIS mappings.
 */
package de.braretix.onx.album.integration.persistence.ibatis;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

public class AlbumIdTypeHandlerCallback
        extends AbstractLongIdTypeHandlerCallback<AlbumId> {

    public AlbumIdTypeHandlerCallback() {
        super(AlbumId.class);
    }

}
