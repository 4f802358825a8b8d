/*
 * Abstract base for bus events that carry one value of type T along with the usual source and
 * origin service.
 */
package de.braretix.superoperty;

import org.springframework.cloud.bus.event.PathDestinationFactory;
import org.springframework.cloud.bus.event.RemoteApplicationEvent;

public abstract class SuperopertyEvent<T> extends RemoteApplicationEvent {

	T _eventValue = null;

	public SuperopertyEvent() {
		super();
	}
	public SuperopertyEvent(final Object source, final String sourceService, final T value) {
		// The destination is built from a null path by a new PathDestinationFactory.
		super(source, sourceService, new PathDestinationFactory().getDestination(null));
		_eventValue = value;
	}



}
