/*
 * Server event for assigning a task whose attachment URL parses to an entity link, posted by the
 * assignment notification consumer instead of the plain TaskAssignedEvent. Besides the task,
 * assignor and assignee it carries the linked entity and the task description; the constructor
 * stores its arguments without checks.
 */
package de.braretix.onx.tasks.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.Nonnull;

public class RecommendationTaskAssignedEvent implements ServerEvent {

    private final TaskId _taskId;

    private final PersonId _assignorId;

    private final PersonId _assigneeId;

    /**
     * The entity that EntityLinkUtil parsed from the task's attachment URL.
     */
    private final EntityId _entityId;

    /**
     * Taken from the task's description, whereas TaskAssignedEvent carries the task name.
     */
    private final String _description;

    public RecommendationTaskAssignedEvent(TaskId taskId,
                                           PersonId assignorId,
                                           PersonId assigneeId,
                                           EntityId entityId,
                                           String description) {

        _taskId = taskId;
        _assignorId = assignorId;
        _assigneeId = assigneeId;
        _entityId = entityId;
        _description = description;
    }

    @Nonnull
    public TaskId getTaskId() {
        return _taskId;
    }

    @Nonnull
    public PersonId getAssignorId() {
        return _assignorId;
    }

    @Nonnull
    public PersonId getAssigneeId() {
        return _assigneeId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }
}
