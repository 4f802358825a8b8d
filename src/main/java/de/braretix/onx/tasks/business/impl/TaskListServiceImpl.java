/*
 * Creates, updates, reads and deletes task lists, keeping stored role permissions, change events
 * and the published Kafka view in step. Create and update share one path: check the caller's
 * right, correct the requested permissions so the caller holds MANAGE, store them, post an
 * AddedToTaskListEvent for persons newly given access, then publish the list's roles. Only roles
 * absent from the current permissions count as new, both for the profile visibility check and for
 * the event. Reads delegate to the DAO, and deletion removes the list's tasks and then the list
 * through the deletion service's delete action.
 */
package de.braretix.onx.tasks.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.business.TaskListService;
import de.braretix.onx.tasks.business.events.AddedToTaskListEvent;
import de.braretix.onx.tasks.business.model.TaskFilter;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.business.model.TaskListPublishingModel;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TaskListServiceImpl implements TaskListService {

    private final TaskDAO _taskDAO;

    private final TaskListPublisher _publisher;

    private final DeletionService _deletionService;

    private final JCEventBus _jcEventBus;

    @Autowired
    public TaskListServiceImpl(TaskDAO taskDAO, TaskListPublisher publisher, DeletionService deletionService,
                               JCEventBus jcEventBus) {
        _taskDAO = taskDAO;
        _publisher = publisher;
        _deletionService = deletionService;
        _jcEventBus = jcEventBus;
    }

    @Override
    public TaskListId createTaskList(String name,
                                     Map<ProfileRole, TaskRight> permissions,
                                     TaskAuthorizationContext authCtx) {
        // The create right is checked without a list id, since the list only gets its id below.
        authCtx.check(TaskAction.TASK_LIST_CREATE);

        TaskListId id = new TaskListId(UUID.randomUUID());

        // For a new list the current set is empty, so every requested role counts as added.
        ImmutableMap<ProfileRole, TaskRight> correctedPerms =
                correctAndCheckTaskListPermissions(permissions, ImmutableSet.of(), authCtx);
        _taskDAO.insertTaskList(id, name, correctedPerms);

        // The event gets the requested map, not the corrected one; the executor is filtered out
        // there anyway, so the added owner entry makes no difference.
        postAddedToTaskListEvent(id, name, permissions, ImmutableSet.of(), authCtx);

        // The published roles include the caller's owner role added by the correction.
        _publisher.publish(new TaskListPublishingModel(id, authCtx.getPersonId(),
                ImmutableSet.copyOf(correctedPerms.keySet())));

        return id;
    }

    @Override
    public void updateTaskList(TaskListId taskListId,
                               String name,
                               Map<ProfileRole, TaskRight> permissions,
                               TaskAuthorizationContext authCtx) {
        // Updating needs the manage right on this particular list.
        authCtx.check(taskListId, TaskAction.TASK_LIST_MANAGE);

        // Role keys of the list's stored permission row; an empty row makes every requested role
        // count as new.
        ImmutableSet<ProfileRole> currentPermissions = _taskDAO
                .getTaskListPermissions(ImmutableSet.of(taskListId))
                .row(taskListId)
                .keySet();

        ImmutableMap<ProfileRole, TaskRight> correctedPerms =
                correctAndCheckTaskListPermissions(permissions, currentPermissions, authCtx);
        _taskDAO.updateTaskList(taskListId, name, correctedPerms);

        // Roles present before the update are excluded, so only persons newly added are notified
        // and removed persons produce no event.
        postAddedToTaskListEvent(taskListId, name, permissions, currentPermissions, authCtx);

        _publisher.publish(new TaskListPublishingModel(taskListId, authCtx.getPersonId(),
                ImmutableSet.copyOf(correctedPerms.keySet())));
    }

    /**
     * The acting user always gets full {@link TaskRight#MANAGE} rights
     * on the task list
     *
     * @param permissions
     *         provided permissions for task list
     * @param currentPermissions
     *         current permissions for task list
     * @param authCtx
     *         authorization context
     *
     * @return corrected permissions for task list
     */
    @Nonnull
    private ImmutableMap<ProfileRole, TaskRight> correctAndCheckTaskListPermissions(
            Map<ProfileRole, TaskRight> permissions, ImmutableSet<ProfileRole> currentPermissions,
            TaskAuthorizationContext authCtx) {
        // Only roles not already on the list are checked for profile visibility, so keeping an
        // existing member does not re-check them; with current {A, B} and requested {B, C}, only C
        // is checked.
        ImmutableSet<PersonId> diff = Sets.difference(
                permissions.keySet(), currentPermissions)
                .stream()
                .map(ProfileRole::getPersonId)
                .collect(ImmutableSet.<PersonId>toImmutableSet());
        authCtx.checkProfileVisibility(diff);

        ImmutableMap.Builder<ProfileRole, TaskRight>
                correctedPerms = ImmutableMap.builder();
        // make sure, that the current user is assigned as owner.
        ProfileRole ownerRole = new ProfileRole(authCtx.getPersonId());
        // Put first so the caller owns the list with MANAGE whatever the request said; the filter
        // below drops the caller's own entry, since ImmutableMap.Builder.build rejects duplicate
        // keys.
        correctedPerms.put(ownerRole, TaskRight.MANAGE);
        correctedPerms.putAll(Maps.filterKeys(permissions,
                key -> !ownerRole.equals(key)));
        return correctedPerms.build();
    }

    private void postAddedToTaskListEvent(TaskListId listId, String name,
                                          Map<ProfileRole, TaskRight> permissions,
                                          ImmutableSet<ProfileRole> currentPermissions,
                                          TaskAuthorizationContext authCtx) {

        PersonId executorId = authCtx.getPersonId();

        // The same set difference as the visibility check, minus the executor: executor X
        // requesting {X, Y} on a list that had {Z} yields {Y}.
        ImmutableSet<PersonId> addedPersonIds =
                Sets.difference(permissions.keySet(), currentPermissions)
                        .stream()
                        .map(ProfileRole::getPersonId)
                        .filter(personId -> !executorId.equals(personId))
                        .collect(ImmutableSet.toImmutableSet());

        // No event when the request only held the executor or existing members.
        if (!addedPersonIds.isEmpty()) {
            _jcEventBus.post(new AddedToTaskListEvent(listId, name, executorId, addedPersonIds));
        }
    }

    @Override
    public ImmutableList<TaskListBO> getTaskListsForPerson(PersonId person) {
        // Looks lists up by the person's single ProfileRole.
        return _taskDAO.getTaskListsWithRoles(ImmutableSet.of(new ProfileRole(person)));
    }

    @Override
    public ImmutableMap<TaskListId, TaskListBO> getTaskLists(Set<TaskListId> taskListIds) {
        return _taskDAO.getTaskListsByIds(taskListIds);
    }

    @Override
    public ImmutableTable<TaskListId, ProfileRole, TaskRight> getTaskListPermissions(Set<TaskListId> taskListIds) {
        return _taskDAO.getTaskListPermissions(taskListIds);
    }

    @Override
    public void deleteTaskList(TaskListId taskListId, PersonId actor) {
        // The lambda's two parameters are unused; the list's tasks and their subtasks are deleted
        // before the list itself.
        _deletionService.deleteInTransactionWithDeleteAction(taskListId, actor, (s, d) -> {
            // Only the last TaskFilter argument names the list; the others are an empty string and
            // nulls.
            ImmutableSet<TaskId> tasks = _taskDAO
                    .getTaskIdsByTaskFilter(new TaskFilter("", null, null, null, null, taskListId));
            _taskDAO.deleteTasksAndSubtasks(tasks);
            _taskDAO.deleteTaskLists(ImmutableSet.of(taskListId));
            return null;
        });
    }
}
