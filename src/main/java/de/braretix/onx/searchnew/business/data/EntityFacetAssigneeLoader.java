/*
 * Indexes the numeric id of an entity's assignee in the assignee facet field. The value is read
 * directly from the entity, so collectIds registers nothing to preload. Entities without an
 * assignee and all non-entity items yield absent.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class EntityFacetAssigneeLoader extends AbstractItemBasedSolrDataLoader<Optional<Long>> {

    static final EntityFacetAssigneeLoader INSTANCE = new EntityFacetAssigneeLoader();

    private EntityFacetAssigneeLoader() {
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
        // no ids to collect
    }

    @Override
    protected Optional<Long> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
        final PersonId assignee = item.getEntity().getAssignee();
        // A null assignee is turned into absent, so unassigned entities get no facet value.
        if (assignee == null) {
            return Optional.absent();
        }
        // The facet stores the person id's long value, not its string form.
        return Optional.of(assignee.idAsLongValue());
    }

    @Override
    protected Optional<Long> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
        return Optional.absent();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final Optional<Long> value) {
        // The Optional from the visit is passed as it is; the document receives absent for
        // unassigned or non-entity items.
        doc.addField(CommonSearchFields.ENTITY_FACET_ASSIGNEE, value);
    }

}
