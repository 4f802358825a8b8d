package de.braretix.onx.news.business;

import com.google.gwt.core.client.JavaScriptObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The props of the JavaScript news components. The link callbacks are handed to JavaScript as
 * functions that return the link for an id.
 */
public final class NewsComponentProps extends JavaScriptObject {

    protected NewsComponentProps() {
    }

    /**
     * Props of a component showing the news of one channel.
     *
     * @param channelId the string form of the channel's id
     * @param postId the string form of a post to show, or null for none
     * @param locale the name of the current locale
     * @param linkToFeed the link to the whole news feed
     */
    @Nonnull
    public static native NewsComponentProps createWithChannelId(String channelId, @Nullable String postId,
            String locale, LinkToChannel linkToChannel, LinkToPost linkToPost, String linkToFeed) /*-{
        return {
            channelId : channelId,
            postId : postId,
            locale : locale,
            linkToChannel : $entry(function(id) {
                return linkToChannel.@de.braretix.onx.news.business.LinkToChannel::getLink(Ljava/lang/String;)(id);
            }),
            linkToPost : $entry(function(id) {
                return linkToPost.@de.braretix.onx.news.business.LinkToPost::getLink(Ljava/lang/String;)(id);
            }),
            linkToFeed : linkToFeed
        };
    }-*/;

    @Nonnull
    public native String getChannelId() /*-{
        return this.channelId;
    }-*/;

    @Nonnull
    public native String getLocale() /*-{
        return this.locale;
    }-*/;
}
