/*
 * Indexes the numeric id of an entity's status in the status facet field. The status is not read
 * from the entity itself but from its preloaded version. collectIds registers every entity id of
 * the batch, and visit looks up the version by the item's own id. A missing version yields absent,
 * as does any non-entity item.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class EntityFacetStatusLoader extends AbstractItemBasedSolrDataLoader<Optional<Long>> {

    static final EntityFacetStatusLoader INSTANCE = new EntityFacetStatusLoader();

    private EntityFacetStatusLoader() {
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
        // All entities of the batch are registered, not just roots, because each entity item looks
        // up its own version.
        idsCollector._entityVersions.addAll(ids.entities());
    }

    @Override
    protected Optional<Long> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
        // Keyed by the item's own id; an entity whose version was not preloaded gets no status.
        final Optional<EntityVersion> entityVersion = preloadedData._entityVersions.get(item.getId());
        if (!entityVersion.isPresent()) {
            return Optional.absent();
        }
        // Follows the chain from version to status to status id, and indexes that id's long value.
        return Optional.of(entityVersion.get().getStatus().getId().idAsLongValue());
    }

    @Override
    protected Optional<Long> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
        return Optional.absent();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final Optional<Long> value) {
        doc.addField(CommonSearchFields.ENTITY_FACET_STATUS, value);
    }

}
