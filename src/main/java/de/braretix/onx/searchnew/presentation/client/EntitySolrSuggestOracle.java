package de.braretix.onx.searchnew.presentation.client;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Suggests entities of the given types from the search index. Each suggestion is a
 * {@link DataSuggestion} carrying its {@link EntitySuggest}.
 */
@ParametersAreNonnullByDefault
public class EntitySolrSuggestOracle extends SuggestOracle {

    private final ImmutableSet<EntityType> _entityTypes;

    @Nullable
    private final SortType _sortType;

    /**
     * @param entityTypes the types to suggest; all types if empty
     * @param sortType the order of the suggestions; the search's default order if null
     */
    public EntitySolrSuggestOracle(final ImmutableSet<EntityType> entityTypes, @Nullable final SortType sortType) {
        _entityTypes = entityTypes;
        _sortType = sortType;
    }

    @Override
    public boolean isDisplayStringHTML() {
        return true;
    }

    @Override
    public void requestSuggestions(final Request request, final Callback callback) {
        final String query = request.getQuery() == null ? "" : request.getQuery().trim();
        SearchSuggestMediator.remoteService().suggestEntities(query, _entityTypes, _sortType, request.getLimit(),
                new AsyncCallback<ArrayList<EntitySuggest>>() {
                    @Override
                    public void onSuccess(final ArrayList<EntitySuggest> result) {
                        final List<Suggestion> suggestions = new ArrayList<>();
                        for (final EntitySuggest entity : result) {
                            suggestions.add(new DataSuggestion<EntitySuggest>(
                                    SafeHtmlUtils.htmlEscape(entity.getName()), entity.getName(), entity));
                        }
                        callback.onSuggestionsReady(request, new Response(suggestions));
                    }

                    @Override
                    public void onFailure(final Throwable caught) {
                        // A failed request leaves the box without suggestions; typing asks again.
                        callback.onSuggestionsReady(request, new Response(new ArrayList<Suggestion>()));
                    }
                });
    }
}
