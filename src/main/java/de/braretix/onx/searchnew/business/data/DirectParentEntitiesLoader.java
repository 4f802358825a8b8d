/*
 * Computes the set of entity ids stored in the direct-parent-ids field for each indexed item,
 * using root-based visiting that passes both the item's root and the item itself. Under an entity
 * root, a non-entity item gets that root entity as its only parent, while an entity item gets the
 * root's linked entity ids. A profile item that is the profile itself gets the entities its person
 * belongs to, read from preloaded membership data. collectIds registers the batch's persons so
 * that data can be loaded before visiting, and every other case yields an empty set.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * A field loader for {@link CommonSearchFields#DIRECT_PARENT_IDS}.
 */
final class DirectParentEntitiesLoader extends AbstractRootBasedSolrDataLoader<ImmutableSet<String>> {
    /**
     * Shared instance; the private constructor means the loader is only used through this field.
     */
    static final DirectParentEntitiesLoader INSTANCE = new DirectParentEntitiesLoader();

    private DirectParentEntitiesLoader() {
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
        // The whole set becomes the field value, including the empty sets returned by the visits
        // below.
        doc.addField(CommonSearchFields.DIRECT_PARENT_IDS, value);
    }

    @Override
    protected ImmutableSet<String> visitNonRootItem(final SearchPreloadedData preloadedData,
            final Item<?> nonRootItem, final Item<?> item) {
        // cannot be a direct parent if the item is not a root
        return ImmutableSet.of();
    }

    @Override
    protected ImmutableSet<String> visitUnsupportedRootItem(final SearchPreloadedData preloadedData,
            final Item<?> rootItem, final Item<?> item) {
        // cannot be a direct parent if the item has an unsupported root
        return ImmutableSet.of();
    }

    @Override
    protected ImmutableSet<String> visit(final SearchPreloadedData preloadedData, final EntityItem entityItem,
            final Item<?> item) {
        final EntityId entityId = entityItem.getId();
        final Stream<EntityId> parents;
        // The branch depends only on the item's type, not on whether it equals the root: a
        // non-entity item under root entity E yields {E}, while any entity item yields E's linked
        // entity ids, which can be empty.
        if (!(item instanceof EntityItem)) {
            parents = Stream.of(entityId);
        } else {
            parents = entityItem.getEntity().getLinkedEntityIds().stream();
        }
        // Ids are turned into their string form and collected into an ImmutableSet, so duplicates
        // collapse.
        return parents.map(ItemId::asString).collect(ImmutableSet.toImmutableSet());
    }

    @Override
    protected ImmutableSet<String> visit(final SearchPreloadedData preloadedData, final ProfileItem profileItem,
            final Item<?> item) {
        final ProfileId profileId = profileItem.getId();
        // Other items under the profile root fall through to an empty set, so they carry no direct
        // parents.
        if (!profileId.equals(item.getId())) {
            // only the profile itself has the person's entities as direct parents
            return ImmutableSet.of();
        }
        // The profile id is converted to a person id because memberships are keyed by person;
        // entries come from the person ids registered in collectIds.
        final Collection<EntityId> userEntityIds = preloadedData._personMemberships.get(profileId.asPersonId());
        return FluentIterable.from(userEntityIds).transform(ItemId::asString).toSet();
    }

    @Override
    protected ImmutableSet<String> visit(final SearchPreloadedData preloadedData,
            final StartpageItem startPageItem, final Item<?> item) {
        // always root
        return ImmutableSet.of();
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
        // Every person of the batch is registered so that visit(ProfileItem) can find the person's
        // memberships in the preloaded data.
        idsCollector._personMembershipPersonIds.addAll(ids.persons());
    }
}
