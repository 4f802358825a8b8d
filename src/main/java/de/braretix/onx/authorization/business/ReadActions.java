package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.tasks.authorization.TaskAction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReadActions {
  public static final ImmutableMap<ComponentType, Action> READ_ACTIONS = createReadActionsMap();

  /**
   * Computes the read action belonging to a {@link ComponentType}.
   *
   * @param componentType
   *     the component type for which to compute the read action.
   * @return the read action for the given type, or {@code null} if no read action is known.
   */
  @CheckForNull
  public static Action readActionFor(@Nullable final ComponentType componentType) {
    // Yields null for a null type or a type with no read action, since ImmutableMap.get returns
    // null for both.
    return READ_ACTIONS.get(componentType);
  }

  @Nonnull
  private static ImmutableMap<ComponentType, Action> createReadActionsMap() {
    // Collects all known action enums. Guava's builder throws IllegalArgumentException on
    // duplicate keys, so two read actions for one component type would fail class initialisation.
    final ImmutableSet<Action> actions = ImmutableSet.<Action>builder()
            .add(StaticAction.values()).add(StaticEntityAction.values()).add(StaticItemAction.values()).add(TaskAction.values())
            .build();

    final ImmutableMap.Builder<ComponentType, Action> result = ImmutableMap.builder();
    for (final Action action : actions) {
      final ComponentType componentType = action.getComponentType();
      // Skips actions without a component type and every action that is not a read action.
      if (componentType != null && action.isReadAction()) {
        result.put(componentType, action);
      }
    }

    return result.build();
  }
}
