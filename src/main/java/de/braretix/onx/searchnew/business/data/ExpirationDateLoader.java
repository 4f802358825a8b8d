/*
 * Derives an expiration date for each item from its root, using root-based visiting that passes
 * the root and the item. Only an entity root gives a value: its preloaded version is looked up and
 * passed to EntityVersionUtil.expirationDate, with a null result becoming absent. Profiles,
 * startpages, non-root items and unsupported roots all yield absent. collectIds registers only the
 * root entities' ids, which are the only ones visit reads.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.util.EntityVersionUtil;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

/**
 * A loader for {@link CommonSearchFields#EXPIRATION_DATE}.
 */
final class ExpirationDateLoader extends AbstractRootBasedSolrDataLoader<Optional<? extends Date>> {
    /**
     * Typed as the SolrDataLoader interface, so users of this field see only that type.
     */
    static final SolrDataLoader INSTANCE = new ExpirationDateLoader();

    private ExpirationDateLoader() {
        // singleton
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final Optional<? extends Date> value) {
        doc.addField(CommonSearchFields.EXPIRATION_DATE, value);
    }

    @Override
    protected Optional<? extends Date> visit(final SearchPreloadedData preloadedData, final EntityItem entityItem,
            final Item<?> item) {
        // The lookup uses the root entity's id, not the item's, so every item under an entity gets
        // its root's expiration date.
        final Optional<EntityVersion> optionalEntityVersion = preloadedData._entityVersions.get(entityItem.getId());
        if (!optionalEntityVersion.isPresent()) {
            // found no entity version, expiration date=N/A
            return Optional.absent();
        }

        // A version whose expiration date is null yields absent, the same result as a missing
        // version.
        return Optional.fromNullable(EntityVersionUtil.expirationDate((IEntityVersion) optionalEntityVersion.get()));
    }

    @Override
    protected Optional<Date> visit(final SearchPreloadedData preloadedData, final ProfileItem profile,
            final Item<?> item) {
        // profiles cannot have an expiration date
        return Optional.absent();
    }

    @Override
    protected Optional<? extends Date> visit(final SearchPreloadedData preloadedData,
            final StartpageItem startPageItem, final Item<?> item) {
        // cannot be a child
        return Optional.absent();
    }

    @Override
    protected Optional<Date> visitNonRootItem(final SearchPreloadedData preloadedData, final Item<?> nonRootItem,
            final Item<?> item) {
        // only root items can have an expiration date
        return Optional.absent();
    }

    @Override
    protected Optional<? extends Date> visitUnsupportedRootItem(final SearchPreloadedData preloadedData,
            final Item<?> rootItem, final Item<?> item) {
        // cannot have an expiration date if unsupported root
        return Optional.absent();
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
        // Only root entities are registered, unlike the status loader, because visit only looks up
        // versions by root id.
        idsCollector._entityVersions.addAll(ids.rootEntities());
    }
}
