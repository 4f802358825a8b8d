/*
 * Bundles a task list ID, the person performing the action and a set of profile roles into one
 * value with final fields and equality based on all three fields.
 */
package de.braretix.onx.tasks.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListPublishingModel
{
    private final TaskListId _id;

    private final ImmutableSet<ProfileRole> _roles;

    private final PersonId _executor;

    /**
     * Parameters come in the order id, executor, roles, which differs from the field and toString
     * order of id, roles, executor.
     */
    public TaskListPublishingModel(final TaskListId id,
                                   final PersonId executor,
                                   final ImmutableSet<ProfileRole> roles)
    {
        this._id = id;
        this._executor = executor;
        this._roles = roles;
    }

    @Nonnull
    public TaskListId getId()
    {
        return this._id;
    }

    @Nonnull
    public ImmutableSet<ProfileRole> getRoles()
    {
        return this._roles;
    }

    @Nonnull
    public PersonId getExecutor()
    {
        return this._executor;
    }

    /**
     * Declared final so subclasses cannot change equality; Objects.equal compares each field in a
     * null-tolerant way.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        return obj == this
               || obj != null
                  && obj instanceof TaskListPublishingModel
                  && Objects.equal(this._id, ((TaskListPublishingModel) obj)._id)
                  && Objects.equal(this._roles, ((TaskListPublishingModel) obj)._roles)
                  && Objects.equal(this._executor, ((TaskListPublishingModel) obj)._executor);
    }

    /**
     * Hashes the class together with the toString text, which lists all three fields, rather than
     * hashing the fields directly.
     */
    @Override
    public final int hashCode()
    {
        return Objects.hashCode(this.getClass(), this.toString());
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(getClass())
                          .add("id", this._id)
                          .add("roles", this._roles)
                          .add("executor", this._executor)
                          .toString();
    }
}
