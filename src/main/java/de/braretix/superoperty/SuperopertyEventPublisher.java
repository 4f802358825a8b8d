/*
 * Turns a local base property change into a BasePropertyChangeEvent and hands it to the Spring
 * event publisher.
 */
package de.braretix.superoperty;

import org.springframework.cloud.bus.ServiceMatcher;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class SuperopertyEventPublisher {
	private final ApplicationEventPublisher _applicationEventPublisher;
	private final ServiceMatcher _serviceMatcher;

	public SuperopertyEventPublisher(
			final ApplicationEventPublisher applicationEventPublisher,
			final ServiceMatcher serviceMatcher) {
		super();
		_applicationEventPublisher = applicationEventPublisher;
		_serviceMatcher = serviceMatcher;
	}

	public void basepropertyChanged(final IbatisConfigurator source, final ImmutableBaseProperty property) {
		// The bus id from the ServiceMatcher is recorded as the sending service. The configurator
		// passed as source is what its event handler compares against to ignore its own events.
		_applicationEventPublisher.publishEvent(new BasePropertyChangeEvent(source, _serviceMatcher.getBusId(), property));
	}
}
