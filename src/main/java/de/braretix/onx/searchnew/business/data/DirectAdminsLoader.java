/*
 * Fills an entity's direct admin ids field with the search-string form of its members whose role
 * passes the admin-or-co-admin filter. collectIds registers entity ids so their memberships are
 * preloaded into _entityMemberships. DirectMemberLoader registers into the same set and reads the
 * same map with a different role filter. Items that are not entities get an empty list.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

import java.util.List;

final class DirectAdminsLoader extends AbstractItemBasedSolrDataLoader<List<String>> {

   static final DirectAdminsLoader INSTANCE = new DirectAdminsLoader();

   private DirectAdminsLoader() {
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final List<String> value) {
      doc.addField(CommonSearchFields.DIRECT_ADMIN_IDS, value);
   }

   @Override
   protected List<String> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
      final EntityId entityId = item.getId();
      // Takes this entity's memberships, keeps those the role filter built from ADMIN_OR_COADMIN
      // accepts, then maps them to person ids and on to search strings; toList gives an immutable
      // list in membership order.
      return
            FluentIterable
                  .from(preloadedData._entityMemberships.get(entityId))
                  .filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.ADMIN_OR_COADMIN))
                  .transform(EntityMember::getPersonId)
                  .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING)
                  .toList();
   }

   @Override
   protected List<String> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
      return ImmutableList.of();
   }

   @Override
   public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
      // Same set DirectMemberLoader fills, so the admin and member lists come from one set of
      // preloaded memberships.
      idsCollector._entityMemberShipsEntityIds.addAll(ids.entities());
   }
}
