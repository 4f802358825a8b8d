/*
 * Request body carrying the text of a new message, read from the "message" JSON property. The
 * @Nonnull marker is not enforced at runtime, so a missing property is stored as null.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class TextMessageCreateModel {

	private final String _message;

	@JsonCreator
	public TextMessageCreateModel(@Nonnull @JsonProperty("message") final String message) {
		_message = message;
	}

	@Nonnull
	public String getMessage() {
		return _message;
	}

}
