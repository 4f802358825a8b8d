/*
 * Immutable pair of a TOTP device's UUID and creation instant, read from JSON by Jackson and
 * exposed through two getters.
 */
package de.braretix.onx.auth.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.UUID;

public class TOTPDevice {
	private final UUID _id;
	private final Instant _createdAt;

	/**
	 * Jackson reports an error when either property is missing from the input.
	 */
	@JsonCreator
	public TOTPDevice(
			@JsonProperty(value = "id", required = true) final UUID id,
			@JsonProperty(value = "createdAt", required = true) final Instant createdAt) {
		super();
		_id = id;
		_createdAt = createdAt;
	}

	public UUID getId() {
		return _id;
	}

	public Instant getCreatedAt() {
		return _createdAt;
	}
}
