/*
 * Routes client events to listeners stored in one map, keyed by the exact event class. Registering
 * appends a listener to that class's list. Dispatch looks up only the event's runtime class, so a
 * listener registered for a superclass is not called for subclass events. The nested helper sends
 * its registrations through a manager and records each class and listener pair, so that a widget
 * can remove them all in one call.
 */
package de.braretix.onx.common.presentation.client.events;

import com.ellebex.toro.client.event.EventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class EventManager {
    /**
     * Each list keeps its registration order, and dispatch calls listeners in that order. The same
     * listener can be added twice under one class, and it is then called twice for each event.
     */
    private final Map<Class<?>, List<EventListener<?>>> _listenersByType = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends ClientEvent> void registerListener(@Nonnull final Class<T> clazz,
                                                         @Nonnull final EventListener<? super T> listener) {
        // getOrDefault hands back a fresh list when the class is new, and the put below stores it.
        // For a class already present, the put stores the same list again.
        final List<EventListener<?>> currentListener = _listenersByType.getOrDefault(clazz, new ArrayList<>());
        currentListener.add(listener);
        _listenersByType.put(clazz, currentListener);
    }

    public void handleEvent(@Nonnull final ClientEvent event) {
        // The lookup uses the event's own class object, with no walk up its supertypes.
        final Collection<EventListener<?>> listeners = _listenersByType.get(event.getClass());
        if (listeners != null && !listeners.isEmpty()) {
            // Iterating over a copy lets a listener register or unregister listeners while an
            // event is being handled without breaking the loop. Such changes take effect from the
            // next event.
            final List<EventListener<?>> listenersCopy = new ArrayList<>(listeners);
            for (final EventListener<?> listener : listenersCopy) {
                handleEvent(event, listener);
            }
        }
    }

    private static void handleEvent(@Nonnull final ClientEvent event, @Nonnull final EventListener<?> listener) {
        // The cast holds because an event only reaches listeners registered under its exact class,
        // and each of those accepts that class or a supertype of it.
        @SuppressWarnings("unchecked")
        final EventListener<ClientEvent> castListener = (EventListener<ClientEvent>)listener;
        castListener.handleEvent(event);
    }

    /**
     * Removes one registration of the listener for the given event class.
     */
    public void unregisterListener(@Nonnull final Class<?> clazz, @Nonnull final EventListener<?> listener) {
        final List<EventListener<?>> listeners = _listenersByType.get(clazz);
        if (listeners != null) {
            // List.remove drops only the first equal entry, so a listener registered twice must be
            // removed twice. A list that becomes empty stays in the map.
            listeners.remove(listener);
        }
    }

    /**
     * Registers listeners at an event manager and remembers them, so that a widget can remove all
     * of its listeners again when it is unloaded.
     */
    public static class EventManagerHelper {
        private final EventManager _eventManager;
        /**
         * Pairs in registration order, so a listener added twice is also removed twice.
         */
        private final List<Map.Entry<Class<?>, EventListener<?>>> _registered = new ArrayList<>();

        public EventManagerHelper(@Nonnull final EventManager eventManager) {
            _eventManager = eventManager;
        }

        public <T extends ClientEvent> void registerListener(@Nonnull final Class<T> clazz,
                                                             @Nonnull final EventListener<? super T> listener) {
            _eventManager.registerListener(clazz, listener);
            _registered.add(new java.util.AbstractMap.SimpleImmutableEntry<Class<?>, EventListener<?>>(clazz, listener));
        }

        public void onUnloadRemoveHandlersFromManager() {
            for (final Map.Entry<Class<?>, EventListener<?>> entry : _registered) {
                _eventManager.unregisterListener(entry.getKey(), entry.getValue());
            }
            // Clearing makes a second unload call do nothing, and the helper can then collect new
            // registrations.
            _registered.clear();
        }
    }
}
