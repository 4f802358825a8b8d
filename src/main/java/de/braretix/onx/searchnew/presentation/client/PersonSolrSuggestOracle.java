/*
 * Turns each query typed into a person suggest box into a remote call through the proxy shared in
 * SearchSuggestMediator, and answers the box's callback once per request. The answer holds either
 * the persons the server returned or, on failure, no suggestions.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Suggests persons from the search index. Each suggestion is a {@link DataSuggestion} carrying its
 * {@link PersonSuggest}.
 */
@ParametersAreNonnullByDefault
public class PersonSolrSuggestOracle extends SuggestOracle {

    /**
     * True because the display string built in onSuccess is HTML-escaped markup, not plain text.
     */
    @Override
    public boolean isDisplayStringHTML() {
        return true;
    }

    @Override
    public void requestSuggestions(final Request request, final Callback callback) {
        // A null query is sent as an empty string, and surrounding blanks are trimmed, so "  Ann "
        // asks for "Ann".
        final String query = request.getQuery() == null ? "" : request.getQuery().trim();
        // The box's own limit is forwarded unchanged as the suggestion limit.
        SearchSuggestMediator.remoteService().suggestPersons(query, request.getLimit(),
                new AsyncCallback<ArrayList<PersonSuggest>>() {
                    @Override
                    public void onSuccess(final ArrayList<PersonSuggest> result) {
                        final List<Suggestion> suggestions = new ArrayList<>();
                        for (final PersonSuggest person : result) {
                            // The name is escaped for display, so a name such as "<b>x" shows
                            // literally, while the unescaped name and the full PersonSuggest
                            // travel along for use when the entry is chosen.
                            suggestions.add(new DataSuggestion<PersonSuggest>(
                                    SafeHtmlUtils.htmlEscape(person.getName()), person.getName(), person));
                        }
                        // The suggestions keep the order in which the server listed the persons.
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
