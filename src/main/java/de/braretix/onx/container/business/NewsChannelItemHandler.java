/*
 * Binds the generic item lookup to news channels, so getByIds resolves NewsChannelId keys to
 * NewsChannelItem objects.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NewsChannelItemHandler extends ItemHandler<NewsChannelId, NewsChannelItem> {

}
