/*
 * Outcome of a learn-to-rank trigger: a success flag plus a message. Jackson builds it from the
 * JSON properties successful and message, and Java serialization is also supported.
 */
package de.braretix.onx.searchnew.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LearnToRankTriggerResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean _successful;
	private String _message;

	/**
	 * Jackson binds each parameter to the JSON property of the same name. A missing message
	 * arrives as null, and a missing successful arrives as false.
	 */
	@JsonCreator
	public LearnToRankTriggerResult(@JsonProperty("successful") boolean successful,
			@JsonProperty("message") String message)
	{
		_successful = successful;
		_message = message;
	}

	/**
	 * Sollte nur für die Deserialisierung via Jackson genutzt werden
	 */
	@Deprecated
	public LearnToRankTriggerResult()
	{
		// für die Deserialisierung
	}

	public boolean isSuccessful()
	{
		return _successful;
	}

	/**
	 * Never null: a null message, for example after the no-argument constructor, is returned as an
	 * empty string.
	 */
	@Nonnull
	public String getMessage()
	{
		return Strings.nullToEmpty(_message);
	}

	@Override
	public String toString()
	{
		// Prints the raw field, so toString shows null where getMessage returns an empty string.
		return MoreObjects.toStringHelper(this)
				.add("successful", _successful)
				.add("message", _message)
				.toString();
	}
}
