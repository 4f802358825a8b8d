/*
 * Fills the `LOCATION` field from an entity's free-text location, but only when the entity config
 * service reports free-text location as activated for that entity's type. Otherwise the value is
 * an empty string, as it is for every non-entity item. The value comes straight from the item and
 * the config service, so nothing is preloaded.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class LocationLoader extends AbstractItemBasedSolrDataLoader<String> {

	static final LocationLoader INSTANCE = new LocationLoader();

	private LocationLoader() {
		// singleton
	}

	@Override
	public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
		// nothing to load
	}

	@Override
	protected String visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		final DBEntity entity = item.getEntity();
		if (preloadedData.getEntityConfigService().freetextLocationActivated(entity.getType())) {
			// A null location becomes `""`, so `set` always receives a non-null string.
			return Strings.nullToEmpty(entity.getLocation());
		}
		// When the feature is off for this entity type, any stored location is ignored and an
		// empty string is indexed.
		return "";
	}

	@Override
	protected String visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		return "";
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final String value) {
		doc.addField(CommonSearchFields.LOCATION, value);
	}

}
