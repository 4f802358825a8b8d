/*
 * Lets iBATIS convert between stored UUID values and TaskId objects by passing the TaskId class to
 * the UUID-based base callback and building each id in createId.
 */
package de.braretix.onx.tasks.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.tasks.shared.model.TaskId;

import java.util.UUID;

/**
 * The type handler callback for {@link TaskId}.
 */
public class TaskIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<TaskId> {

    /**
     * Creates a new instance.
     */
    protected TaskIdTypeHandlerCallback() {
        // The class token tells the base callback which id type it handles.
        super(TaskId.class);
    }

    @Override
    protected TaskId createId(final UUID uuid) {
        return new TaskId(uuid);
    }
}
