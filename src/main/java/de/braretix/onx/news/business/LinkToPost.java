package de.braretix.onx.news.business;

import javax.annotation.Nonnull;

/**
 * Gives the news component the link target of a news post.
 */
@FunctionalInterface
public interface LinkToPost {

    /**
     * @param postId the string form of the post's id
     * @return the history token or URL of the post, empty if there is none
     */
    @Nonnull
    String getLink(String postId);
}
