package com.ellebex.toro.client.mediator;

/**
 * A view that shows mediated data and has to be refreshed after that data changed.
 */
@FunctionalInterface
public interface Mediated {

	void update();
}
