/*
 * Immutable wrapper around one app ID that Jackson can read from JSON and that toString prints as
 * appId=....
 */
package de.braretix.api.context.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;

public class LastUsedJustApp {
    private final AppId _appId;

    /**
     * Jackson calls this constructor with the JSON property named appId, so incoming JSON must use
     * exactly that key.
     */
    @JsonCreator
    public LastUsedJustApp(@JsonProperty("appId") final AppId appId) {
        _appId = appId;
    }

    public AppId getAppId() {
        return _appId;
    }

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())	
				.add("appId", _appId)
				.toString();
	}
    
}
