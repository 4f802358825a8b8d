/*
 * Writes the last modification date into `MODIFY_DATE`. Entities use the entity's date, profiles
 * the person's date and workstream items the message's date. Every other item gets an absent
 * value. Dates are read directly from the items, so `collectIds` registers nothing for preloading.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Date;

final class ModifyDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

	/**
	 * Typed as the `SolrDataLoader` interface rather than the concrete class, so callers see only
	 * that contract.
	 */
	static final SolrDataLoader INSTANCE = new ModifyDateLoader();

	private ModifyDateLoader() {
		// singleton
	}

	@Override
	public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
		// nothing to load
	}

	@Override
	protected Optional<Date> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		// `fromNullable` turns a missing date into `Optional.absent()` instead of failing. The
		// profile and workstream visits below do the same.
		return Optional.fromNullable(item.getEntity().getModifyDate());
	}

	@Override
	protected Optional<Date> visit(final SearchPreloadedData preloadedData, final ProfileItem item) {
		return Optional.fromNullable(item.getPerson().getModifyDate());
	}

	@Override
	protected Optional<Date> visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
		return Optional.fromNullable(item.getMessage().getModifyDate());
	}

	@Override
	protected Optional<Date> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		return Optional.absent();
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
		// The `Optional` is passed as is, so how an absent date is stored depends on `addField`.
		doc.addField(CommonSearchFields.MODIFY_DATE, value);
	}
}
