/*
 * Common type of task filters: asString gives the form TaskFilterIds.fromString parses, and accept
 * dispatches to the single Visitor method for the concrete filter kind.
 */
package de.braretix.onx.tasks.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TaskFilterId {
  @Nonnull
  <T> T accept(Visitor<T> visitor);

  @Nonnull
  String asString();

  @ParametersAreNonnullByDefault
  interface Visitor<T> {
    @Nonnull
    T visitAssignedToMe();

    @Nonnull
    T visitCreatedByMe();

    @Nonnull
    T visit(SubtasksFilterId subtasksFilterId);

    @Nonnull
    T visitTaskList(TaskListId taskListId);
  }
}
