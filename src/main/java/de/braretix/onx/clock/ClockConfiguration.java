package de.braretix.onx.clock;

import de.braretix.toolbox.clock.Clock;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * A spring configuration for a clock, we use one central clock component for
 * accessing the system time
 */
@Configuration
public class ClockConfiguration {

	/**
	 * Gets a clock from toolbox. Do not use this clock for new code
	 * 
	 * @return the toolbox clock
	 */
	@Bean(value = "clock")
	@Deprecated
	public Clock getToolboxClock() {
		// DateTime::new runs on every read, so each call returns the current system time in the
		// default zone.
		return DateTime::new;
	}

	/**
	 * Gets a new clock, using the system (java.time.Clock)
	 * 
	 * @return the system clock in the default zone
	 */
	@Bean(name = "javaTimeClock")
	@Nonnull
	public java.time.Clock getClock() {
		// This bean is named "javaTimeClock", so injecting it needs that name to avoid the
		// deprecated "clock" bean.
		return java.time.Clock.systemDefaultZone();
	}

}
