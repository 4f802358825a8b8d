package de.braretix.onx.common.shared.model;

/**
 * The log levels that can be chosen in the settings, from the most to the least verbose. The names are those of the
 * logging framework's levels.
 */
public enum LogLevelSetting {
	TRACE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	OFF;
}
