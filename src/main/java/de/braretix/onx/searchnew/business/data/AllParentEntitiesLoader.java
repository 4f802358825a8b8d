/*
 * Writes the ids of an item's parent entities into the parent-ids field of the Solr document,
 * derived from the item's root. For an entity root it reads the preloaded _allEntityParents
 * lookup; for a root profile it expands the person's memberships together with their parents;
 * other roots give an empty list. collectIds registers the root entities and persons so that both
 * preloaded lookups hold the ids this loader reads. A single shared instance is used, and drive
 * documents are indexed.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;
import java.util.List;

final class AllParentEntitiesLoader extends AbstractRootBasedSolrDataLoader<List<String>> {

    static final AllParentEntitiesLoader INSTANCE = new AllParentEntitiesLoader();

    private AllParentEntitiesLoader() {
    }

    @Override
    protected void set(JucoSolrInputDocument solrDocument, List<String> parentIds) {
        solrDocument.addField(CommonSearchFields.PARENT_IDS, parentIds);
    }

    @Override
    protected List<String> visitNonRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> nonRootItem, Item<?> item) {
        return ImmutableList.of();
    }

    @Override
    protected ImmutableList<String> visitUnsupportedRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> rootItem, Item<?> item) {
        // leave the parent ids empty for roots we do not support
        return ImmutableList.of();
    }

    @Override
    public List<String> visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, EntityItem entityItem, Item<?> item) {
        final EntityId entityId = entityItem.getId();
        // Starts from the preloaded parents of the root entity.
        FluentIterable<EntityId> allParents = FluentIterable.from(preloadedData._allEntityParents.get(entityId));
        // Example: for an entity E with parents A and B, indexing E itself yields A and B, while
        // an item under E yields A, B and E.
        if (!(item instanceof EntityItem)) {
            // items below the entity also list the entity itself
            allParents = allParents.append(entityId);
        }
        // toSet removes duplicates while keeping first-seen order, and asList exposes that order
        // as a list.
        return allParents.transform(id -> ((ItemId) id).asString()).toSet().asList();
    }

    @Override
    public List<String> visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem profileItem, Item<?> item) {
        final ProfileId profileId = profileItem.getId();
        // Items below the profile share it as root but contribute nothing here.
        if (!profileId.equals(item.getId())) {
            // only the root profile item should index its parents
            return ImmutableList.of();
        }
        final Collection<EntityId> userEntityIds = preloadedData._personMemberships.get(profileId.asPersonId());
        // forMap with an empty default maps a membership entity missing from the map to no parents
        // instead of throwing; memberships follow their parents, e.g. memberships X and Y with X
        // under P yield P, X, Y.
        return FluentIterable.from(userEntityIds)
                        .transformAndConcat(Functions.forMap(preloadedData._allEntityParents._map, ImmutableSet.of()))
                        .append(userEntityIds)
                        .transform(id -> ((ItemId) id).asString())
                        .toSet().asList();
    }

    @Override
    protected boolean indexDriveAllowed() {
        return true;
    }

    @Override
    public List<String> visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, StartpageItem startpageItem, Item<?> item) {
        return ImmutableList.of();
    }

    @Override
    public void collectIds(SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, ItemsAndRootParents ids) {
        // Fills the two id sets that the entity and profile visits read from the preloaded data.
        idsCollector._allEntityParentsRootEntities.addAll(ids.rootEntities());
        idsCollector._personMembershipPersonIds.addAll(ids.persons());
    }
}
