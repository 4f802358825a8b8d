/*
 * Fills the inherited-admin field of the search document for entities and leaves it empty for
 * every other item. `collectIds` registers the id of each entity among the allowed items in the
 * collector's `_inheritedAdminsEntityIds`. `visit` later reads that entity's admins from
 * `preloadedData._inheritedAdmins`, keyed by the same entity id, turns each person id into its
 * search string and hands the list to `set`.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

import java.util.List;

final class InheritAdminsLoader extends AbstractItemBasedSolrDataLoader<List<String>> {

	static final InheritAdminsLoader INSTANCE = new InheritAdminsLoader();

	private InheritAdminsLoader() {
		// singleton
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final List<String> value) {
		doc.addField(CommonSearchFields.INHERIT_ADMIN_IDS, value);
	}

	@Override
	protected List<String> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		// Each preloaded person id is mapped through `CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING`.
		// `toList` returns an immutable list in the preloaded iteration order.
		return FluentIterable.from(preloadedData._inheritedAdmins.get(item.getId())).transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toList();
	}

	@Override
	protected List<String> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		// Non-entity items get an empty list, so `set` always receives a non-null value.
		return ImmutableList.of();
	}

	@Override
	public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
		// `entities()` yields only `EntityId`s of items that passed the allowed filter, so only
		// those are registered for preloading.
		idsCollector._inheritedAdminsEntityIds.addAll(ids.entities());
	}

}
