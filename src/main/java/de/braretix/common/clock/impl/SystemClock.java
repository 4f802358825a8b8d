package de.braretix.common.clock.impl;

import de.braretix.common.clock.Clock;

import org.joda.time.DateTime;
import org.springframework.stereotype.Service;

/**
 * The {@link Clock} that tells the time of the system clock.
 */
@Service
public class SystemClock implements Clock {

	@Override
	public DateTime now() {
		return DateTime.now();
	}
}
