/*
 * Supplies the blocked search field of a person profile from the profile's person. The
 * person-based base class calls getValue, and set receives that flag as an Optional, which is
 * added to the BLOCKED field as it is.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class BlockedLoader extends AbstractPersonBasedSolrDataLoader<Boolean> {

   static final BlockedLoader INSTANCE = new BlockedLoader();

   private BlockedLoader() {
   }

   @Override
   protected Boolean getValue(final SearchPreloadedData preloadedData, final ProfileItem item) {
      return item.getPerson().isBlocked();
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final Optional<Boolean> value) {
      doc.addField(CommonSearchFields.BLOCKED, value);
   }
}
