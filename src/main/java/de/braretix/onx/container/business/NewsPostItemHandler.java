/*
 * Specializes the generic item lookup for news posts: getByIds takes NewsPostId keys and returns
 * NewsPostItem values.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.server.model.NewsPostItem;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NewsPostItemHandler extends ItemHandler<NewsPostId, NewsPostItem> {

}
