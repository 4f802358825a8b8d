/*
 * Asynchronous twin of SearchSuggestRemoteService used by GWT client code. Each method takes the
 * synchronous method's parameters plus a callback that later receives its return value.
 */
package de.braretix.onx.searchnew.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.ArrayList;

/**
 * GWT async counterpart of SearchSuggestRemoteService; keep signatures in step.
 */
public interface SearchSuggestRemoteServiceAsync {

    /**
     * The callback receives the entity suggestions. An empty type set means all types, and a null
     * sort type means the default order.
     */
    void suggestEntities(String query, ImmutableSet<EntityType> entityTypes, SortType sortType, int limit,
            AsyncCallback<ArrayList<EntitySuggest>> callback);

    /**
     * The callback receives the person suggestions, at most as many as the search returns for the
     * limit.
     */
    void suggestPersons(String query, int limit, AsyncCallback<ArrayList<PersonSuggest>> callback);
}
