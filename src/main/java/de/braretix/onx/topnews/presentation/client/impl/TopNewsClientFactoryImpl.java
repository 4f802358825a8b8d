/*
 * Builds top-news widgets for either an entity or a start page. Both public factory methods reduce
 * their input to a GlobalId and share createWidget. createWidget pairs a new TopNewsComponent with
 * props that carry that id as a string, the current locale name and three link providers for
 * channels, posts and the feed.
 */
package de.braretix.onx.topnews.presentation.client.impl;

import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.JustNativeAppWidget;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.news.business.LinkToChannel;
import de.braretix.onx.news.business.LinkToPost;
import de.braretix.onx.news.business.NewsComponentProps;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.topnews.presentation.client.ui.TopNewsComponent;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TopNewsClientFactoryImpl implements TopNewsClientFactory {

    @Override
    public EntityComponentHandler componentHandler() {
        return new TopNewsEntityComponentHandler();
    }

    @Override
    public IsWidget createTopNewsWidget(final EntityDetails entityDetails) {
        final EntityId entityId = entityDetails.getId();
        return createWidget(entityId);
    }

    @Override
    public IsWidget createStartPageTopNewsWidget(final StartpageId startpageId) {
        return createWidget(startpageId);
    }

    /**
     * A new component and props object is built on every call. The locale name is read at call
     * time, so a widget created after a locale change gets the new name.
     */
    private IsWidget createWidget(final GlobalId id) {
        final TopNewsComponent component = new TopNewsComponent();
        final String locale = LocaleInfo.getCurrentLocaleName();
        final NewsComponentProps props = NewsComponentProps.createWithChannelId(//
                id.asString(), //
                null, //
                locale, //
                getLinkToChannel(), //
                getLinkToPost(), //
                getLinkToFeed());

        return new JustNativeAppWidget(component, props);
    }

    private LinkToChannel getLinkToChannel() {
        // A channel id string is parsed back into an EntityId. When parsing yields null, the link
        // becomes an empty token rather than an entity-overview token.
        return channelId -> {
            final EntityId parsedChannelId = EntityId.parse(channelId);
            if (parsedChannelId != null) {
                return EntityOverviewHandler.token(parsedChannelId);
            } else {
                return "";
            }
        };
    }

    private LinkToPost getLinkToPost() {
        return (postId) -> {
            return "";
        };
    }

    /**
     * The feed link is a plain token string, fixed when the props are built. It is not a function
     * of any id.
     */
    private String getLinkToFeed() {
        return StartPageHandler.token();
    }
}
