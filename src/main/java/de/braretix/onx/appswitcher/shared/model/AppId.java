/*
 * Deserializes and constructs an app identifier from a single required "id" string, passing it to
 * StringId; the no-argument constructor serves GWT serialization.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.StringId;

public class AppId extends StringId {

    private static final long serialVersionUID = 1L;

    /** for GWT serialization. */
    @Deprecated
    public AppId() {
    }

    /**
     * Jackson builds instances through this creator from a JSON object whose "id" property is
     * marked required.
     */
    @JsonCreator
    public AppId(@JsonProperty(value = "id", required = true) final String id) {
        super(id);
    }
}
