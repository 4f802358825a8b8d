/*
 * Maps VideolinkId to and from a long value in iBATIS by handing the class to the generic long-id
 * handler.
 */
package de.braretix.onx.videolink.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.videolink.shared.model.VideolinkId;

/**
 * Ibatis-Speicherung der {@link VideolinkId}s
 *
 */
public class VideolinkIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<VideolinkId>
{
    /**
     * Konstruktor.
     */
    public VideolinkIdTypeHandlerCallback()
    {
        // The class literal is the only configuration this handler passes on.
        super(VideolinkId.class);
    }
}
