package de.braretix.connect.api.entity.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A setting of the viewer on an entity (for now the subscription): its name, the current state
 * and the states the viewer may choose from. An empty list of possible states means the viewer
 * cannot change the option.
 */
@ParametersAreNonnullByDefault
public class EntityOption {

    public static final String SUBSCRIPTION = "subscription";

    private final String _name;
    private final EntitySubscriptionState _state;
    private final ImmutableList<EntitySubscriptionState> _possibleStates;

    public EntityOption(String name, EntitySubscriptionState state, ImmutableList<EntitySubscriptionState> possibleStates) {
        _name = name;
        _state = state;
        _possibleStates = possibleStates;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public EntitySubscriptionState getState() {
        return _state;
    }

    @Nonnull
    public ImmutableList<EntitySubscriptionState> getPossibleStates() {
        return _possibleStates;
    }

}
