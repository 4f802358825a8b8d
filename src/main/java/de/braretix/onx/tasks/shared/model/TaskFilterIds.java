/*
 * Parses a filter string back into a TaskFilterId, the reverse of asString on each filter type.
 */
package de.braretix.onx.tasks.shared.model;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskFilterIds {
  @Nonnull
  public static final TaskFilterId fromString(@Nullable final String value)
      throws FilterIdParseException {
    // A null value fails the same way as an unparseable one, with no default filter.
    if (value == null) {
      throw new FilterIdParseException(null);
    }

    // Static names are tried first, so "assignedToMe" yields ASSIGNED_TO_ME without reaching the
    // item id parser.
    for (final TaskFilterId filterId : StaticTaskFilterIds.values()) {
      if (filterId.asString().equals(value)) {
        return filterId;
      }
    }

    // Otherwise the parsed item id's class picks the filter: a TaskListId gives a list filter, a
    // TaskId gives a subtasks filter, and anything else ends in the unchecked exception below.
    final ItemId itemId = ItemId.parseSafe(value);

    if (itemId instanceof TaskListId) {
      return new TaskListFilterId((TaskListId) itemId);
    }

    if (itemId instanceof TaskId) {
      return new SubtasksFilterId((TaskId) itemId);
    }

    throw new FilterIdParseException(value);
  }

  public static class FilterIdParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FilterIdParseException(@Nullable final String idStr) {
      super("Could not parse TaskFilterId: " + idStr);
    }
  }
}
