/*
 * Stores a search filter setting as its id string and rebuilds it by wrapping the stored string in
 * a new filter id.
 */
package de.braretix.onx.person.business.settings;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;

public class SearchTextBoxFilterIdSettingsConverter implements SettingsConverter<SearchTextBoxFilterId> {

	@Override public String convertToString(final SearchTextBoxFilterId val) {
		return val.getId();
	}

	@Override public SearchTextBoxFilterId convertFromString(final String dbValue) {
		return new SearchTextBoxFilterId(dbValue);
	}
}
