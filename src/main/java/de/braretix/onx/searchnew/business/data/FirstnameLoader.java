/*
 * Supplies a person's first name for the firstname field, read directly from the profile item's
 * person. getValue returns a plain String while set receives an Optional, so the person-based
 * superclass converts the value and decides which items reach getValue.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class FirstnameLoader extends AbstractPersonBasedSolrDataLoader<String> {

    static final FirstnameLoader INSTANCE = new FirstnameLoader();

    private FirstnameLoader() {
    }

    @Override
    protected String getValue(final SearchPreloadedData preloadedData, final ProfileItem item) {
        return item.getPerson().getFirstName();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final Optional<String> value) {
        // The Optional is handed to the document as it is.
        doc.addField(CommonSearchFields.FIRSTNAME, value);
    }

}
