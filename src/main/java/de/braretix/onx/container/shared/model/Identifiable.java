/*
 * Anything exposing an id of type T; Identifiables builds its functions, predicates and id
 * collections on it.
 */
package de.braretix.onx.container.shared.model;

public interface Identifiable<T> {

	public T getId();

}
