/*
 * Supplies the birthday search field of a person profile, read straight from the profile's person.
 * The person-based base class calls getValue, and set then receives the value as an Optional,
 * which is added to the BIRTHDAY field as it is.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

final class BirthdayLoader extends AbstractPersonBasedSolrDataLoader<Date> {

   static final BirthdayLoader INSTANCE = new BirthdayLoader();

   private BirthdayLoader() {
   }

   @Override
   protected Date getValue(final SearchPreloadedData preloadedData, final ProfileItem item) {
      return item.getPerson().getBirthday();
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
      doc.addField(CommonSearchFields.BIRTHDAY, value);
   }
}
