/*
 * Reduces a task list to just its id and name, without the permissions and people that
 * TaskListModel carries.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListTeaserModel {

    private final TaskListId _id;

    private final String _name;

    public TaskListTeaserModel(TaskListId taskListId, String name) {
        _id = taskListId;
        _name = name;
    }

    @Nonnull
    public TaskListId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

}
