/*
 * Request body that changes a chat message's type, bound by Jackson from "id" and "type"; any
 * other JSON properties are ignored.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.message.shared.model.ChatMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessageTypeUpdate {

	private final ChatMessageId _id;
	private final ChatMessageType _type;

	/**
	 * Both properties are marked required, and the constructor stores them without checking.
	 */
	public ChatMessageTypeUpdate(
		@JsonProperty(value = "id", required = true) final ChatMessageId id,
		@JsonProperty(value = "type", required = true) final ChatMessageType type
	) {
		super();
		_id = id;
		_type = type;
	}

	@Nonnull
	public ChatMessageId getId() {
		return _id;
	}

	@Nonnull
	public ChatMessageType getType() {
		return _type;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
			.add("id", _id)
			.add("type", _type)
			.toString();
	}
}
