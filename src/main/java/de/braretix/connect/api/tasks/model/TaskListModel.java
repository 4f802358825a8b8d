/*
 * Gives an immutable view of a task list: its id and name, the right each profile role holds on
 * it, and the people involved with it.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListModel {

    private final TaskListId _id;

    private final String _name;

    /**
     * Map keys are unique, so each role carries at most one right here.
     */
    private final ImmutableMap<ProfileRole, TaskRight> _permissions;

    private final ImmutableList<TaskPersonModel> _involved;

    public TaskListModel(
            TaskListId id, String name,
            ImmutableMap<ProfileRole, TaskRight> permissions,
            ImmutableList<TaskPersonModel> involved) {
        _id = id;
        _name = name;
        _permissions = permissions;
        _involved = involved;
    }

    @Nonnull
    public TaskListId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ImmutableMap<ProfileRole, TaskRight> getPermissions() {
        return _permissions;
    }

    @Nonnull
    public ImmutableList<TaskPersonModel> getInvolved() {
        return _involved;
    }
}
