/*
 * Puts a profile's dynamic attributes into the index as wildcard fields. collectIds registers the
 * batch's person ids so their attribute multimaps are preloaded. visit(ProfileItem) then looks up
 * the multimap for the profile's person and returns it unchanged, without filtering or
 * translation. A missing entry and any non-profile item both give an empty multimap.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class DynamicProfileAttributesLoader
        extends AbstractItemBasedSolrDataLoader<ImmutableSetMultimap<String, String>> {
    static final DynamicProfileAttributesLoader INSTANCE = new DynamicProfileAttributesLoader();

    private DynamicProfileAttributesLoader() {
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
        // Registering every person is what allows visit(ProfileItem) to find that person's
        // multimap among the preloaded data.
        idsCollector._dynamicProfileAttributes.addAll(ids.persons());
    }

    @Override
    protected ImmutableSetMultimap<String, String> visit(final SearchPreloadedData preloadedData,
            final ProfileItem item) {
        final Optional<ImmutableSetMultimap<String, String>> dynamicAttributes = preloadedData._dynamicProfileAttributes
                .get(item.getId().asPersonId());
        // No preloaded entry means the profile simply gets no dynamic fields.
        if (!dynamicAttributes.isPresent()) {
            return ImmutableSetMultimap.of();
        }
        return dynamicAttributes.get();
    }

    @Override
    protected ImmutableSetMultimap<String, String> visitDefault(final SearchPreloadedData preloadedData,
            final Item<?> item) {
        return ImmutableSetMultimap.of();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final ImmutableSetMultimap<String, String> value) {
        // Each field name with its set of values becomes one wildcard field.
        doc.addWildcardField(value.asMap());
    }

}
