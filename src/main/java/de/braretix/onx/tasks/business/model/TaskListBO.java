/*
 * Holds the id and name of a stored task list as an immutable value. Equality and the hash use
 * both fields, so two objects with the same id but different names are not equal. The id is
 * exposed through the shared Identifiable contract.
 */
package de.braretix.onx.tasks.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Read model of a stored task list: its id and its name. All fields are final.
 */
@ParametersAreNonnullByDefault
public class TaskListBO implements Identifiable<TaskListId>
{
    private final TaskListId _id;

    private final String _name;

    public TaskListBO(final TaskListId id, final String name)
    {
        this._id = id;
        this._name = name;
    }

    @Override
    @Nonnull
    public TaskListId getId()
    {
        return _id;
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        // An instanceof test, not a class comparison, so an instance of a subclass can equal a
        // TaskListBO.
        if (!(o instanceof TaskListBO)) {
            return false;
        }
        final TaskListBO other = (TaskListBO) o;
        // Objects.equals avoids a NullPointerException even if a null slipped past the nonnull
        // parameter annotation.
        return Objects.equals(_id, other._id) && Objects.equals(_name, other._name);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, which keeps equal objects on equal hashes.
        return Objects.hash(_id, _name);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name).toString();
    }
}
