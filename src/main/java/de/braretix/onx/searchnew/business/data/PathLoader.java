/*
 * Builds the list of path names for an item from its root item, and adds it to the path field of
 * the search document. Only a root that is an `EntityItem` can give a non-empty list, and only
 * when `preloadedData.isIndexPath()` is true. Start pages, profiles, non-root roots and
 * unsupported roots all give an immutable empty list. The entity branch reads parent names from
 * `preloadedData._itemsWithPathEntityParents` by the root entity's id. `collectIds` adds the
 * batch's root entities to the collector's `_itemsWithPathRootEntities`.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the path.
 */
final class PathLoader extends AbstractRootBasedSolrDataLoader<List<String>>
{
	static final Logger LOG = LoggerFactory.getLogger(PathLoader.class);

	static final PathLoader INSTANCE = new PathLoader();

	private PathLoader()
	{
		// hide
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final List<String> value)
	{
		doc.addField(CommonSearchFields.PATH, value);
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final StartpageItem startPageItem,
		final Item<?> item)
	{
		return ImmutableList.of();
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem profileItem,
		final Item<?> item)
	{
		return ImmutableList.of();
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem entityItem,
		final Item<?> item)
	{
		if (!preloadedData.isIndexPath())
		{
			return ImmutableList.of();
		}

		// The preloaded parent names are copied into a new `ArrayList`, so appending the entity
		// name below leaves the preloaded data unchanged.
		final ArrayList<String> names = new ArrayList<String>(
			preloadedData._itemsWithPathEntityParents.get(entityItem.getId()));

		// If this is a subitem we need to append the entity name to the path.
		if (!(item instanceof EntityItem))
		{
			// For example, if the root entity has parents [A, B], a sub-item inside it gets [A, B,
			// entity name]. The entity itself gets just [A, B].
			names.add(entityItem.getEntity().getName());
		}

		return names;
	}

	@Override
	protected List<String> visitNonRootItem(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> nonRootItem,
		final Item<?> item)
	{
		return ImmutableList.of();
	}

	@Override
	protected List<String> visitUnsupportedRootItem(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> rootItem,
		final Item<?> item)
	{
		return ImmutableList.of();
	}

	@Override
	protected boolean indexDriveAllowed()
	{
		return true;
	}

	@Override
	public void collectIds(
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		final ItemsAndRootParents ids)
	{
		// Only root entities are registered, because the entity branch is the only one here that
		// reads preloaded path data.
		idsCollector._itemsWithPathRootEntities.addAll(ids.rootEntities());
	}
}
