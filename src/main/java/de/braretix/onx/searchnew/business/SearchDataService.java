package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.SearchIndexType;

import javax.annotation.Nonnull;

/**
 * The multimap may list several index types for one searchable id, while the result holds one Solr
 * input document per id. The authorization context is person-independent.
 */
public interface SearchDataService {

    /**
     * @param searchIndexTypesPerSearchable
     *            Map containing as key the Searchable-IDs for which the entities will be fetched and like as value the corresponding SearchIndex-Types.
     * @param authorizationContext
     *            The authorization context
     * @return (not null)
     */
    @Nonnull
    ImmutableMap<SearchableId, JucoSolrInputDocument> load(
            @Nonnull Multimap<? extends SearchableId, SearchIndexType> searchIndexTypesPerSearchable,
            @Nonnull PersonIndependentAuthorizationContext authorizationContext);

}
