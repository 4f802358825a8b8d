/*
 * Gives iBATIS the UUID-based conversion for TaskListId, passing that class to the shared base
 * callback and wrapping each UUID in a new TaskListId.
 */
package de.braretix.onx.tasks.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.util.UUID;

/**
 * The type handler callback for {@link TaskListId}.
 */
public class TaskListIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<TaskListId> {

    /**
     * Creates a new instance.
     */
    protected TaskListIdTypeHandlerCallback() {
        super(TaskListId.class);
    }

    @Override
    protected TaskListId createId(final UUID uuid) {
        // A new TaskListId is built on each call; the base class decides when it is called.
        return new TaskListId(uuid);
    }
}
