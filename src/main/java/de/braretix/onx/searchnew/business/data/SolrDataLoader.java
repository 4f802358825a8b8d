package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import javax.annotation.Nonnull;

/**
 * Sets the appropriate fields of the document via the passed item.
 */
interface SolrDataLoader
{
	/**
	 * Sets the fields of the document for the item.
	 */
	void set(
		@Nonnull
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		@Nonnull
		final Item<?> rootItem,
		@Nonnull
		final Item<?> item,
		@Nonnull
		final JucoSolrInputDocument doc);

	/**
	 * Collects all ids this {@link SolrDataLoader} needs in order to load its data.
	 * 
	 * @param idsCollector
	 *        the {@link SearchDataServiceImpl.SearchPreloadedDataIdCollector} the ids should be collected into
	 * @param ids
	 *        the information which item has a certain relation to which entities
	 */
	void collectIds(
		@Nonnull
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		@Nonnull
		final ItemsAndRootParents ids);

}
