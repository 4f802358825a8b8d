/*
 * Immutable server event that carries a newly created videolink and a flag telling listeners
 * whether to generate a feed message for it; both values are fixed when it is constructed.
 */
package de.braretix.onx.videolink.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.videolink.shared.model.DBVideolink;

public class VideolinkCreatedEvent
        implements ServerEvent
{
    private final DBVideolink _videolink;

    private final boolean _generateFeedMessage;

    public VideolinkCreatedEvent(final DBVideolink videolink, final boolean generateFeedMessage)
    {
        _videolink = videolink;
        _generateFeedMessage = generateFeedMessage;
    }

    public DBVideolink getVideolink()
    {
        return _videolink;
    }

    public boolean isGenerateFeedMessage()
    {
        return _generateFeedMessage;
    }
}
