/*
 * Maps every requested news channel id to a new NewsChannelItem built from that id alone, with no
 * lookup of stored data.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.NewsChannelItemHandler;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;

import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsChannelItemHandlerImpl implements NewsChannelItemHandler {

    @Override
    public Map<NewsChannelId, NewsChannelItem> getByIds(
            ImmutableSet<NewsChannelId> channelIds) {
        // The map is built eagerly in one pass. Set input means no duplicate keys can make toMap
        // throw, and an empty set gives an empty map.
        return channelIds.stream().collect(
                Collectors.toMap(Functions.identity(), NewsChannelItem::new));
    }
}
