package de.braretix.onx.container.presentation.client;

import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * Told when the user picks a suggestion of a suggest box.
 */
@FunctionalInterface
public interface OnSuggestionSelectHandler {

    void onSuggestionSelect(SuggestOracle.Suggestion suggestion);
}
