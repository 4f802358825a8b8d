package de.braretix.onx.searchnew.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.ArrayList;

/**
 * Name suggestions of the search index for the suggest boxes of the web client. Every call acts as
 * the logged-in user and only suggests what the user may see.
 */
@RemoteServiceRelativePath(SearchSuggestRemoteService.URL)
public interface SearchSuggestRemoteService extends RemoteService {

    String URL = "/searchsuggest";

    /**
     * @param entityTypes the entity types to suggest; all types if empty
     * @param sortType the order of the suggestions; the search's default order if null
     */
    ArrayList<EntitySuggest> suggestEntities(String query, ImmutableSet<EntityType> entityTypes, SortType sortType,
            int limit);

    ArrayList<PersonSuggest> suggestPersons(String query, int limit);
}
