/*
 * Fills the description search field with an entity's description stripped of HTML, and gives all
 * other items the empty string. Nothing is preloaded, since the description is read from the
 * entity the item already holds.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class DescriptionLoader extends AbstractItemBasedSolrDataLoader<String> {

   static final SolrDataLoader INSTANCE = new DescriptionLoader();

   private DescriptionLoader() {
   }

   @Override
   protected String visit(final SearchPreloadedData preloadedData, final EntityItem item) {
      return StringUtil.stripHTML(item.getEntity().getDescription());
   }

   @Override
   protected String visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
      // Items other than entities map to "" rather than null.
      return "";
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final String value) {
      doc.addField(CommonSearchFields.DESCRIPTION, value);
   }
}
