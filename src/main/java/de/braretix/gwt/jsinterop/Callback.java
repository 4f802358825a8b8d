package de.braretix.gwt.jsinterop;

/**
 * A one-argument callback that Java hands to JavaScript code (or JavaScript code to Java).
 *
 * @param <T> type of the argument
 */
@FunctionalInterface
public interface Callback<T> {

	void call(T value);
}
