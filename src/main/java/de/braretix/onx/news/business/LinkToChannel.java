package de.braretix.onx.news.business;

import javax.annotation.Nonnull;

/**
 * Gives the news component the link target of a news channel.
 */
@FunctionalInterface
public interface LinkToChannel {

    /**
     * @param channelId the string form of the channel's id
     * @return the history token or URL of the channel, empty if there is none
     */
    @Nonnull
    String getLink(String channelId);
}
