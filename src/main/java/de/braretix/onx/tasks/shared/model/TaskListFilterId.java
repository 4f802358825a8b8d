/*
 * Task filter selecting one task list. Unlike SubtasksFilterId, accept passes the unwrapped
 * TaskListId to visitTaskList rather than the filter itself. The list id also goes to the base
 * class constructor, and asString is the list id's string, which fromString maps back to this
 * type.
 */
package de.braretix.onx.tasks.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListFilterId extends AbstractImmutableEqualsObject implements TaskFilterId {
  private final TaskListId _taskListId;

  public TaskListFilterId(final TaskListId taskListId) {
    super(taskListId);
    _taskListId = taskListId;
  }

  @Override
  public <T> T accept(final TaskFilterId.Visitor<T> visitor) {
    return visitor.visitTaskList(_taskListId);
  }

  @Override
  public String asString() {
    return _taskListId.asString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("taskListId", _taskListId).toString();
  }
}
