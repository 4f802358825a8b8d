/*
 * Narrows the generic ItemHandler to ArticleId keys and ArticleItem values and adds no methods.
 */
package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.shared.model.ArticleId;

public interface ArticleItemHandler extends ItemHandler<ArticleId, ArticleItem> {
}
