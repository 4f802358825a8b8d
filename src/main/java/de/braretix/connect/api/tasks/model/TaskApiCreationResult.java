/*
 * Carries the outcome of a task creation as a task id and an error message. The constructor
 * accepts null for both and checks neither, so callers must test which getter is non-null.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNullableByDefault;

@ParametersAreNullableByDefault
public class TaskApiCreationResult {

    private final TaskId _taskId;

    private final String _error;

    public TaskApiCreationResult(TaskId taskId, String error) {
        _taskId = taskId;
        _error = error;
    }

    @CheckForNull
    public TaskId getTaskId() {
        return _taskId;
    }

    @CheckForNull
    public String getError() {
        return _error;
    }
}
