/*
 * Immutable server event carrying a task list's id and name, the person who changed it and the
 * persons newly given access to it. TaskListServiceImpl posts it on the event bus only when at
 * least one added person differs from that executor; the constructor stores its arguments with no
 * checks.
 */
package de.braretix.onx.tasks.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AddedToTaskListEvent implements ServerEvent {
    private final TaskListId _listId;

    private final String _listName;

    private final PersonId _executor;

    /**
     * As built by the task list service, this set never contains the executor and is never empty.
     */
    private final ImmutableSet<PersonId> _addedPersons;

    public AddedToTaskListEvent(
            TaskListId listId, String listName, PersonId executor, ImmutableSet<PersonId> addedPersons) {
        _listId = listId;
        _listName = listName;
        _executor = executor;
        _addedPersons = addedPersons;
    }

    @Nonnull
    public TaskListId getListId() {
        return _listId;
    }

    @Nonnull
    public String getListName() {
        return _listName;
    }

    @Nonnull
    public PersonId getExecutor() {
        return _executor;
    }

    @Nonnull
    public ImmutableSet<PersonId> getAddedPersons() {
        return _addedPersons;
    }
}
