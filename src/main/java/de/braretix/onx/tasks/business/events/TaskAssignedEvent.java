/*
 * Server event saying that one person assigned a task to another, posted by the assignment
 * notification consumer when the task has no parsable entity attachment. The consumer never posts
 * it when assigner and assignee are the same person.
 */
package de.braretix.onx.tasks.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.Nonnull;

public class TaskAssignedEvent implements ServerEvent {
    private final TaskId _taskId;

    private final String _taskName;

    private final PersonId _assignerId;

    private final PersonId _assigneeId;

    /**
     * Arguments run task, name, assigner, assignee; both person ids share one type, so swapping
     * them still compiles.
     */
    public TaskAssignedEvent(@Nonnull TaskId taskId, @Nonnull String taskName, @Nonnull PersonId assignerId, @Nonnull PersonId assigneeId) {
        _assignerId = assignerId;
        _assigneeId = assigneeId;
        _taskId = taskId;
        _taskName = taskName;
    }

    @Nonnull
    public PersonId getAssignerId() {
        return _assignerId;
    }

    @Nonnull
    public PersonId getAssigneeId() {
        return _assigneeId;
    }

    @Nonnull
    public TaskId getTaskId() {
        return _taskId;
    }

    @Nonnull
    public String getTaskName() {
        return _taskName;
    }
}
