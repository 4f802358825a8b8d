/*
 * Answers the suggest boxes' remote calls by turning each request into a set of search filter
 * types and asking the search service for suggestions as the current session user. It then keeps
 * only the results of the kind the caller asked for. Both public methods go through the private
 * suggest helper, which adds the user's authorization context. Filtering by kind happens after the
 * search, so a call may return fewer items than its limit.
 */
package de.braretix.onx.searchnew.presentation.server;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.presentation.shared.SearchSuggestRemoteService;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.ArrayList;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link SearchSuggestRemoteService}: asks the search for suggestions as the current
 * user and keeps those of the requested kind.
 */
@Service
@ParametersAreNonnullByDefault
public class SearchSuggestRemoteServiceImpl implements SearchSuggestRemoteService {

    @Autowired
    private SearchService _searchService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public ArrayList<EntitySuggest> suggestEntities(final String query, final ImmutableSet<EntityType> entityTypes,
            @Nullable final SortType sortType, final int limit) {
        // With no entity types the single ALL filter is used. Otherwise each type is mapped to its
        // entity filter type, and duplicates collapse in the set. For example, {} gives {ALL}, and
        // two types give at most two filters.
        final ImmutableSet<FilterType> filterTypes = entityTypes.isEmpty()
                ? ImmutableSet.<FilterType> of(StaticFilterType.ALL)
                : FluentIterable.from(entityTypes).transform(EntityFilterType.FROM_ENTITY_TYPE).toSet();
        final ArrayList<EntitySuggest> result = new ArrayList<>();
        // Results that are not EntitySuggest instances are dropped rather than failing the call.
        for (final SuggestModel<?, ?> suggest : suggest(query, filterTypes, sortType, limit)) {
            if (suggest instanceof EntitySuggest) {
                result.add((EntitySuggest) suggest);
            }
        }
        return result;
    }

    @Override
    public ArrayList<PersonSuggest> suggestPersons(final String query, final int limit) {
        final ArrayList<PersonSuggest> result = new ArrayList<>();
        // Only the PROFILES filter is searched, with no sort type, so the search's default order
        // applies.
        for (final SuggestModel<?, ?> suggest : suggest(query, ImmutableSet.<FilterType> of(StaticFilterType.PROFILES),
                null, limit)) {
            // PERSON_SUGGEST yields null for a result it cannot turn into a person, and such
            // results are skipped.
            final PersonSuggest person = SuggestModel.PERSON_SUGGEST.apply(suggest);
            if (person != null) {
                result.add(person);
            }
        }
        return result;
    }

    private Iterable<SuggestModel<?, ?>> suggest(final String query, final ImmutableSet<FilterType> filterTypes,
            @Nullable final SortType sortType, final int limit) {
        // The authorization context is taken from the current session on every call. The remaining
        // optional arguments are passed as null and zero.
        return _searchService.suggest(query, null, filterTypes, sortType, null, 0, limit,
                _authorizationContextProvider.getAuthorizationContextForCurrentUser()).getResults();
    }
}
