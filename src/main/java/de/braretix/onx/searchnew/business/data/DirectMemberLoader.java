/*
 * Fills an entity's direct member ids field with the search-string form of its members whose role
 * passes the has-member-rights filter. collectIds registers entity ids so their memberships are
 * preloaded into _entityMemberships. DirectAdminsLoader registers into the same set and reads the
 * same map with an admin filter instead. Items that are not entities get an empty list.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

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

final class DirectMemberLoader extends AbstractItemBasedSolrDataLoader<List<String>> {

   static final DirectMemberLoader INSTANCE = new DirectMemberLoader();

   private DirectMemberLoader() {
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final List<String> value) {
      doc.addField(CommonSearchFields.DIRECT_MEMBER_IDS, value);
   }

   @Override
   protected List<String> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
      // Keeps this entity's memberships that the role filter built from HAS_MEMBER_RIGHTS accepts,
      // maps them to person ids and then to search strings, and returns an immutable list in
      // membership order.
      return FluentIterable
            .from(preloadedData._entityMemberships.get(item.getId()))
            .filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.HAS_MEMBER_RIGHTS))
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
      // Same set DirectAdminsLoader fills, so both loaders read one set of preloaded memberships.
      idsCollector._entityMemberShipsEntityIds.addAll(ids.entities());
   }
}
