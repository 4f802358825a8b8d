/*
 * Models a visibility event as a set of event types plus the set of stored event ids it covers,
 * with the item id supplied by subclasses. Static Guava functions and a predicate let collections
 * of events be filtered by type and mapped to their event ids or item ids. What a null input
 * yields is left to the NullPermeableFunction and NullIsFalsePredicate base classes.
 */
package de.braretix.onx.visibility.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import javax.annotation.Nonnull;

/** Event item for processing visibilities. **/
abstract class VisibilityEvent<I extends ItemId> {

    public static final Function<VisibilityEvent<?>, ImmutableSet<ItemVisibilityEventId>> TO_EVENT_IDS = new NullPermeableFunction<VisibilityEvent<?>, ImmutableSet<ItemVisibilityEventId>>() {

        @Override
        protected ImmutableSet<ItemVisibilityEventId> applySafe(final VisibilityEvent<?> input) {
            return input.getEventIds();
        }
    };

    private final ImmutableSet<VisibilityEventType> _eventTypes;
    private final ImmutableSet<ItemVisibilityEventId> _eventIds;

    public VisibilityEvent(@Nonnull final ImmutableSet<VisibilityEventType> eventTypes,
            @Nonnull final ImmutableSet<ItemVisibilityEventId> eventIds) {
        _eventTypes = eventTypes;
        _eventIds = eventIds;
    }

    /**
     * Returns true at the first requested type found among this event's types; with no arguments
     * or no overlap it returns false. Example: an event with types {A, B} checked for (C, B)
     * misses C, hits B and returns true.
     */
    public boolean containsAny(@Nonnull final VisibilityEventType... eventTypes) {
        for (final VisibilityEventType eventType : eventTypes) {
            if (_eventTypes.contains(eventType)) {
                return true;
            }
        }

        return false;
    }

    @Nonnull
    public static Predicate<VisibilityEvent<?>> containsAnyPredicate(
            @Nonnull final VisibilityEventType... eventTypes) {
        return new NullIsFalsePredicate<VisibilityEvent<?>>() {

            @Override
            protected boolean applySafe(final VisibilityEvent<?> input) {
                for (final VisibilityEventType eventType : eventTypes) {
                    // Reads the input's private field directly, which works because this anonymous
                    // class is nested in VisibilityEvent; the varargs array is captured by
                    // reference, so later changes to it change what the predicate matches.
                    if (input._eventTypes.contains(eventType)) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    @Nonnull
    public ImmutableSet<ItemVisibilityEventId> getEventIds() {
        return _eventIds;
    }

    @Override
    public String toString() {
        if (_eventTypes == null) {
            return "<empty>";
        }

        return "event types " + _eventTypes.toString() + " containing " + _eventIds.size() + " event ID(s)";
    }

    @Nonnull
    public static <I extends ItemId> Function<VisibilityEvent<? extends I>, I> toItemIdFunction() {
        return new NullPermeableFunction<VisibilityEvent<? extends I>, I>() {

            @Override
            protected I applySafe(final VisibilityEvent<? extends I> input) {
                return input.getItemId();
            }
        };
    }

    public ImmutableSet<VisibilityEventType> getEventTypes() {
        return _eventTypes;
    }

    @Nonnull
    protected abstract I getItemId();
}
