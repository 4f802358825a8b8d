/*
 * Task filter selecting the subtasks of one parent task. Its string form is just the parent task
 * id's string, which TaskFilterIds.fromString turns back into this type when the parsed id is a
 * TaskId; accept hands the whole filter to Visitor.visit.
 */
package de.braretix.onx.tasks.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SubtasksFilterId implements TaskFilterId {
  private final TaskId _parentTaskId;

  public SubtasksFilterId(final TaskId parentTaskId) {
    _parentTaskId = parentTaskId;
  }

  @Nonnull
  public TaskId getParentTaskId() {
    return _parentTaskId;
  }

  @Override
  public <T> T accept(final TaskFilterId.Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public String asString() {
    return _parentTaskId.asString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("parentTaskId", _parentTaskId).toString();
  }
}
