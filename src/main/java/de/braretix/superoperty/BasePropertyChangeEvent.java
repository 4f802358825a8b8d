/*
 * Bus event that names a base property whose stored state has changed, so receiving instances can
 * reload that property from the database. Only the name travels with the event.
 */
package de.braretix.superoperty;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.cloud.bus.event.Destination;
import org.springframework.cloud.bus.event.RemoteApplicationEvent;
import org.springframework.core.style.ToStringCreator;

public class BasePropertyChangeEvent extends RemoteApplicationEvent {

	/**
	 * Serialized under the JSON name "propertyName" so receivers can read it back.
	 */
	@JsonProperty("propertyName")
	String _propertyName = null;

	/**
	 * Lets the event be built empty and filled from its JSON form when received.
	 */
	public BasePropertyChangeEvent() {
		super();
	}

	public BasePropertyChangeEvent(final Object source, final String sourceService,
			final ImmutableBaseProperty property) {
		// Addressed to the destination the default factory builds from "toro:**".
		this(source, sourceService, DEFAULT_DESTINATION_FACTORY.getDestination("toro:**"), property.getPropertyName());
	}

	public BasePropertyChangeEvent(final Object source, final String sourceService, final Destination destination,
			final String propertyName) {
		super(source, sourceService, destination);
		this._propertyName = propertyName;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public void setPropertyName(final String propertyName) {
		this._propertyName = propertyName;
	}

	@Override
	public String toString() {
		return new ToStringCreator(this).append("propertyName", _propertyName).toString();
	}

}
