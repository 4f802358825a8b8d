/*
 * Single-step transformation that takes a value and returns one of the same type.
 */
package de.braretix.onx.common.business;

public interface Command<T> {

	T execute(T value);
}
