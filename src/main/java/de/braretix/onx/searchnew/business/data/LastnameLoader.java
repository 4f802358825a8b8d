/*
 * Writes a profile's last name into the `LASTNAME` field. `getValue` reads it from the profile's
 * person, and `set` receives that value wrapped in a Guava `Optional`.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class LastnameLoader extends AbstractPersonBasedSolrDataLoader<String> {

	static final LastnameLoader INSTANCE = new LastnameLoader();

	private LastnameLoader() {
		// singleton
	}

	@Override
	protected String getValue(final SearchPreloadedData preloadedData, final ProfileItem item) {
		return item.getPerson().getLastName();
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final Optional<String> value) {
		// The `Optional` itself goes to `addField`, so how an absent value is stored depends on
		// `JucoSolrInputDocument`.
		doc.addField(CommonSearchFields.LASTNAME, value);
	}
}
