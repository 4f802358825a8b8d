package com.ellebex.toro.client.mediator;

/**
 * Called once something asynchronous, e.g. loading data from the server, has finished.
 */
@FunctionalInterface
public interface Callback {

	void call();
}
