package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.events.UpdateEvent;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Simple Collector to store update events and server events.
 */
public class ImportUpdateEventCollector implements ServerEventCollector {
    /**
     * Update events go into a set, so events that are equal collapse into one. Server events go
     * into a list, which keeps order and duplicates.
     */
    private final Set<UpdateEvent<?>> _updateEvents = Sets.newHashSet();
    private final List<ServerEvent> _serverEvents = Lists.newLinkedList();

    /**
     * Adds an update event to the collector.
     *
     * @param event
     *            The event to be added.
     */
    public void add(@Nonnull final UpdateEvent<?> event) {
        // Unlike addUpdateEvents this does not drop null. A null stored here makes getUpdateEvents
        // throw, because ImmutableSet.copyOf rejects null elements.
        _updateEvents.add(event);
    }

    /**
     * Adds a collection of update events to the collector.
     *
     * @param events
     *            The events to be added.
     */
    public void addUpdateEvents(@Nonnull final Iterable<? extends UpdateEvent<?>> events) {
        // Null elements in the input are skipped.
        Iterables.addAll(_updateEvents, Iterables.filter(events, Predicates.notNull()));
    }

    /**
     * Adds a collection of server events to the collector
     *
     * @param events
     *            The events to be added.
     */
    public void addServerEvents(@Nonnull final Iterable<? extends ServerEvent> events) {
        Iterables.addAll(_serverEvents, Iterables.filter(events, Predicates.notNull()));
    }

    /**
     * Adds a server event to the collector
     *
     * @param event
     *            The event to be added.
     */
    @Override
    public void add(final ServerEvent event) {
        // Unlike addServerEvents this does not drop null. ImmutableList.copyOf in getServerEvents
        // rejects null elements.
        _serverEvents.add(event);
    }

    /**
     * Clears the internal storage.
     */
    public void clear() {
        _updateEvents.clear();
        _serverEvents.clear();
    }

    /**
     * @return All stored update events.
     */
    @Nonnull
    public ImmutableSet<UpdateEvent<?>> getUpdateEvents() {
        // Returns a copy, so later add or clear calls do not change a set already returned.
        return ImmutableSet.copyOf(_updateEvents);
    }

    @Nonnull
    public ImmutableList<ServerEvent> getServerEvents() {
        return ImmutableList.copyOf(_serverEvents);
    }

    /**
     * @return {@code true} if no events were collected, {@code false} otherwise.
     */
    public boolean isEmpty() {
        return _serverEvents.isEmpty() && _updateEvents.isEmpty();
    }
}
