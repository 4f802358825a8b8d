package com.ellebex.toro.client.event;

import javax.annotation.Nonnull;

/**
 * Gets the client events of one type it is registered for.
 */
@FunctionalInterface
public interface EventListener<T> {

    void handleEvent(@Nonnull T event);
}
