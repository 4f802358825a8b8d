/*
 * Stores and reads tasks, task lists, task list permissions and per-filter task positions by
 * running named iBATIS statements through one statement builder. Rows come back as database models
 * or raw property objects, and static converters turn them into business objects and keys. Updates
 * stamp a modifyDate taken from the clock at call time. Writes with several steps run inside a
 * builder batch, and all but createTasks also run inside a transaction from the helper. Reordering
 * first reads both positions, indexing the filter once if a position is missing, then deletes,
 * shifts and re-inserts within the same transaction.
 */
package de.braretix.onx.tasks.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.probe;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.singlePropertyFunction;

import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.Creator;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskFilter;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.integration.persistence.TaskCreateModel;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;
import de.braretix.toolbox.clock.Clock;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persists tasks, task lists, per-filter task positions and task list permissions through
 * statements from the "Tasks" statement builder.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisTaskDAO implements TaskDAO {
    /**
     * Bound to the "Tasks" statement set in the constructor. Every statement name used below is
     * looked up there.
     */
    private final IbatisStatementBuilder _statementBuilder;
    /**
     * Read at each update call rather than cached, so each call stamps the current time.
     */
    private final Clock _clock;
    /**
     * Wraps the multi-step writes so that their statements commit or fail together.
     */
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisTaskDAO(StatementBuilderFactory statementBuilderFactory, Clock clock, TransactionHelper transactionHelper) {
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("Tasks");
        _clock = clock;
        _transactionHelper = transactionHelper;
    }

    /**
     * Used by getTasksByIds, for map values, and by getTasksByTaskFilter, for list elements. Every
     * other field is copied from the row unchanged.
     */
    @Nonnull
    private static TaskBO dbToTaskBO(TaskDBModel db) {
        // The task list, when set, is the parent, even if a parent task is also set. If neither is
        // set, the parent id is null.
        ItemId parentId = db.getTaskListId() != null ? db.getTaskListId() : db.getParentTaskId();
        return new TaskBO(db.getId(), db.getName(), db.getDescription(), db.getOwnerId(),
                db.getAssigneeId(), db.getStatus(), parentId, db.getCreateDate(), db.getAttachmentName(),
                db.getAttachmentUrl(), db.getDueDate()
        );
    }

    /**
     * Used for the values of getTaskListsByIds and the elements of getTaskListsWithRoles.
     */
    @Nonnull
    private static TaskListBO dbToTaskListBO(Object obj) {
        // The raw row is read by property name. A column whose type differs from the cast here
        // fails with a ClassCastException.
        return new TaskListBO((TaskListId) probe(obj, "id"), (String) probe(obj, "name"));
    }

    /**
     * Serves as the key function in getTaskListsByIds. It reads the same "id" property as
     * dbToTaskListBO, so each key equals its value's id.
     */
    @Nonnull
    private static TaskListId dbToTaskListId(Object obj) {
        return (TaskListId) probe(obj, "id");
    }

    /**
     * createTasks also calls this inside its batch callback, so there each insert is queued in
     * that batch.
     */
    @Override
    public TaskId createTask(final TaskCreateModel task) {
        // The id comes from the caller's model and is returned unchanged. The insert does not
        // generate it.
        _statementBuilder.insert("insertTask").param(task);
        return task.getId();
    }

    @Override
    public ImmutableSet<TaskId> createTasks(final Iterable<TaskCreateModel> tasks) {
        // Filled inside the batch callback. It is built only after batch returns, so a failing
        // batch returns no ids.
        final ImmutableSet.Builder<TaskId> idBuilder = ImmutableSet.builder();
        // All inserts share one batch. Ids are collected in a set, so a repeated task id appears
        // only once in the result.
        _statementBuilder.batch((SqlMapClient client) -> {
            for (final TaskCreateModel task : tasks) {
                idBuilder.add(createTask(task));
            }
        });
        return idBuilder.build();
    }

    @Override
    public ImmutableMap<TaskId, TaskBO> getTasksByIds(final Set<TaskId> ids) {
        // The converted TaskBO is keyed by the row's own id. Requested ids with no row get no
        // entry.
        return _statementBuilder.select("selectTasksByIds").partition(ids).asMap(TaskDBModel::getId, IbatisTaskDAO::dbToTaskBO);
    }


    @Override
    public void setStatus(final Set<TaskId> ids, final TaskStatus status) {
        // The clock is read once per call, so every id in the set gets the same modifyDate.
        _statementBuilder.update("updateStatus").partition("ids", ids, "status", status, "modifyDate", _clock.nowDate());
    }

    @Override
    public void setName(final TaskId id, final String name) {
        // The varargs param alternates keys and values: name, id, modifyDate.
        _statementBuilder.update("updateName").param("name", name, "id", id, "modifyDate", _clock.nowDate());
    }

    @Override
    public void deleteTasksAndSubtasks(final Set<TaskId> ids) {
        // Subtasks are removed by the named statement itself. This method issues only the one
        // partitioned delete.
        _statementBuilder.delete("deleteTasksAndSubtasks").partition(ids);
    }

    @Override
    public void setDescription(final TaskId id, final String description) {
        _statementBuilder.update("updateDescription").param("description", description, "id", id, "modifyDate", _clock.nowDate());
    }

    @Override
    public void setDueDate(TaskId id, DateTime dueDate) {
        // The map carries the same id and modifyDate keys as the varargs form used by setName,
        // plus dueDate.
        Map<String, Object> params = Maps.newHashMap();
        params.put("id", id);
        params.put("dueDate", dueDate);
        params.put("modifyDate", _clock.nowDate());
        _statementBuilder.update("updateDueDate").param(params);
    }

    @Override
    public void setAssignee(TaskId taskId, PersonId assigneeId) {
        // The keys are the same as in setDueDate, but assigneeId replaces dueDate.
        Map<String, Object> params = Maps.newHashMap();
        params.put("id", taskId);
        params.put("assigneeId", assigneeId);
        params.put("modifyDate", _clock.nowDate());
        _statementBuilder.update("updateAssignee").param(params);
    }

    @Override
    public ImmutableSet<TaskId> getTaskIdsByTaskFilter(TaskFilter filter) {
        // The result is a set, so an id returned by several rows appears once.
        return _statementBuilder.select("selectTaskIdsByFilter").param("filter", filter).asSet();
    }

    @Override
    public ImmutableMap<TaskId, Long> getTaskPositions(final String taskFilterId, final Set<TaskId> tasks) {
        // Keys come from the task_id column and values from position. Tasks with no stored
        // position row are absent, and getPositions relies on that to find unindexed tasks.
        return _statementBuilder.select("getTaskPositionsByFilter").partition("tasks", tasks, "taskFilterId", taskFilterId).asMap("task_id", "position");
    }

    @Override
    public void indexTasks(final TaskFilter filter) {
        // A filter with no stored start gives null, so indexing then begins at position 0.
        Long start =  _statementBuilder.select("getTaskFilterStart").param("filter", filter).asObject();
        // The start comes from the stored filter and is passed to the insert with the same filter.
        // Example: a null start is passed as 0.
        _statementBuilder.insert("indexTasks").param("filter", filter, "start", MoreObjects.firstNonNull(start, 0L));
    }

    @Override
    public void moveTasks(TaskFilter filter, long taskPosition, long targetPosition) {
        // Uniqueness of filter positions is deferred while a range is shifted, then set back to
        // immediate. Equal positions run neither move.
        _statementBuilder.update("setFilterPositionUniqueDeferred").noParam();
        // Bounds are always passed as lower <= upper. Moving from 2 to 5 runs moveUp with lower 2
        // and upper 5. Moving from 5 to 2 runs moveDown with lower 2 and upper 5.
        if (taskPosition < targetPosition) {
            // Moving up takes the task's current position as lower and the target as upper.
            _statementBuilder.update("moveUp").param("lower", taskPosition, "upper", targetPosition, "filter", filter);
        } else if (taskPosition > targetPosition) {
            _statementBuilder.update("moveDown").param("lower", targetPosition, "upper", taskPosition, "filter", filter);
        }
        // This runs even when no move ran. If moveUp or moveDown throws, this line is not reached.
        _statementBuilder.update("setFilterPositionUniqueImmediate").noParam();
    }

    @Override
    public ImmutableList<TaskBO> getTasksByTaskFilter(TaskFilter filter, int skip, int max) {
        // The skip and max values go to the builder's limit call. Row order is whatever the
        // statement returns.
        return _statementBuilder.select("selectTasksByFilter").param("filter", filter).<TaskDBModel>limit(skip, max).transform(IbatisTaskDAO::dbToTaskBO).toList();
    }

    @Override
    public ImmutableMultiset<TaskStatus> getTaskCountByStatus(TaskFilter filter) {
        // Each row gives a status and its count, so a status with count 3 occurs three times in
        // the multiset.
        return _statementBuilder.select("selectTaskStatusCountsByFilter").param("filter", filter).asMultiset("status", "count");
    }

    @Override
    public void setTaskFilterOrder(String taskFilterId, ImmutableSet<TaskId> taskIds) {
        // Delete and re-insert run in one transaction, so a failure leaves the old order.
        // Positions follow the set's iteration order from 0: {a, b, c} gives 0, 1, 2.
        _transactionHelper.doInTransactionWithoutResult(status -> _statementBuilder.batch(s -> {
            // The filter id is the sole parameter, so every position row for the filter is removed
            // before the loop re-inserts.
            _statementBuilder.delete("deleteTaskOrderForFilter").param(taskFilterId);
            // A long counter, matching the position type taken by insertTaskPosition.
            long i = 0;
            for (final TaskId taskId : taskIds) {
                insertTaskPosition(taskFilterId, taskId, i);
                i++;
            }
        }));
    }

    @Override
    public void insertTaskPosition(final String taskFilterId, final TaskId taskId, final long position) {
        // The parameter key is spelled "taskfilterId", as in deleteTaskPosition. It must match
        // what the statement reads.
        _statementBuilder.insert("insertTaskFilterPosition").param("taskfilterId", taskFilterId, "taskId", taskId, "position", position);
    }

    @Override
    public void deleteTaskPosition(final String taskFilterId, final TaskId taskId) {
        _statementBuilder.delete("deleteTaskFilterPosition").param("taskfilterId", taskFilterId, "taskId", taskId);
    }

    @Override
    public ImmutableSetMultimap<TaskId, PersonId> filterSubtaskAssignees(SetMultimap<TaskId, PersonId> tasksAndPersons) {
        // Each task and person pair is passed to the statement. Only the pairs the statement
        // returns come back, read from the "task" and "person" columns.
        return _statementBuilder.select("filterSubtaskAssignees").partition(tasksAndPersons.entries()).asSetMultimap("task", "person");
    }

    @Override
    public ImmutableSetMultimap<TaskId, PersonId> filterSubtaskOwners(SetMultimap<TaskId, PersonId> tasksAndPersons) {
        // Works the same as filterSubtaskAssignees, but runs the owner statement.
        return _statementBuilder.select("filterSubtaskOwners").partition(tasksAndPersons.entries()).asSetMultimap("task", "person");
    }

    @Override
    public void insertTaskList(TaskListId id, String name, Map<ProfileRole, TaskRight> permissions) {
        _transactionHelper.doInTransactionWithoutResult(status -> _statementBuilder.batch(s -> {
            // The list row is inserted before its permission rows, inside the same transaction and
            // batch.
            _statementBuilder.insert("insertTaskList").param("id", id, "name", name);
            // One permission row is written per role. An empty map creates the list with no
            // permissions.
            permissions.forEach((role, right) -> {
                // The role is stored by its name, and getProfileRole parses that name back when
                // reading.
                _statementBuilder.insert("insertTaskListPermission").param("task_list_id", id, "role", role.getName(), "right", right);
            });
        }));
    }

    @Override
    public void deleteTaskLists(Set<TaskListId> ids) {
        _statementBuilder.delete("deleteTaskLists").partition(ids);
    }

    @Override
    public ImmutableList<TaskListBO> getTaskListsWithRoles(Set<ProfileRole> roles) {
        // Roles are passed to the statement as a list of their names, not as ProfileRole objects.
        return _statementBuilder.select("getTaskListsWithRoles")
                .param(FluentIterable.from(roles).transform(Creator::getName).toList())
                .asList(IbatisTaskDAO::dbToTaskListBO);
    }

    @Override
    public ImmutableMap<TaskListId, TaskListBO> getTaskListsByIds(Set<TaskListId> ids) {
        return _statementBuilder.select("getTaskListsByIds").partition(ids)
                .asMap(IbatisTaskDAO::dbToTaskListId, IbatisTaskDAO::dbToTaskListBO);
    }

    /**
     * Column key function for the permission tables. A row with a null role column yields a null
     * key.
     */
    @CheckForNull
    private static final ProfileRole getProfileRole(Object obj) {
        String role = (String) probe(obj, "role");
        if (role == null) {
            return null;
        }
        return ProfileRole.parse(role);
    }

    @Override
    public ImmutableTable<TaskListId, ProfileRole, TaskRight> getTaskListPermissions(Set<TaskListId> taskListIds) {
        // In the result table, rows are task list ids, columns are parsed roles and cells hold the
        // task_right value.
        return _statementBuilder.select("getTaskListPermissions").partition(taskListIds)
                .asTable(singlePropertyFunction("task_list_id"), IbatisTaskDAO::getProfileRole, singlePropertyFunction("task_right"));
    }

    @Override
    public void updateTaskList(TaskListId id, String name, Map<ProfileRole, TaskRight> permissions) {
        _transactionHelper.doInTransactionWithoutResult(status -> _statementBuilder.batch(s -> {
            // Order matters: missing permission rows are added first, so that every given role can
            // then be updated. Roles absent from the map are deleted last.
            _statementBuilder.insert("updateTaskListName").param("id", id, "name", name);
            permissions.forEach((role, right) -> {
                // This runs once per role before any update runs, through the builder's
                // database-specific insert.
                _statementBuilder.insertDbSpecific("addTaskListPermission")
                        .param("task_list_id", id, "role", role.getName(), "right", right);
            });
            permissions.forEach((role, right) -> {
                _statementBuilder.insert("updateTaskListPermission").param("task_list_id", id, "role", role.getName(), "right", right);
            });
            // The names of the roles to keep. Any stored role for this list whose name is not here
            // is removed by the next statement.
            final ImmutableList<String> roles = FluentIterable.from(permissions.keySet()).transform(Creator::getName).toList();
            _statementBuilder.delete("deleteTaskListPermissionRolesNotIn").param("task_list_id", id, "roles", roles);
        }));
    }

    /**
     * Pairs of task list id and role are passed in partitions. The result has the same layout as
     * getTaskListPermissions, limited to the pairs the statement returns.
     */
    @Override
    public ImmutableTable<TaskListId, ProfileRole, TaskRight> filterTaskListPermissions(SetMultimap<TaskListId, ProfileRole> roles) {
        return _statementBuilder.select("filterTaskListPermissions").partition(roles.entries())
                .asTable(singlePropertyFunction("task_list_id"), IbatisTaskDAO::getProfileRole, singlePropertyFunction("task_right"));
    }

    @Override
    public void reorderTasks(TaskFilter filter, TaskId taskId, TaskId targetTaskId) {
        // The lookup, any indexing it triggers, and the delete, move and insert all share this one
        // transaction.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // If either task has no position, the filter is indexed once before failing. The same
            // id given twice yields equal positions and the exception below.
            final ImmutableMap<TaskId, Long> positions = getPositions(filter, ImmutableSet.of(taskId, targetTaskId));
            // Unboxing is safe because getPositions returns only when both ids are present.
            final long taskPosition = positions.get(taskId);
            // positions.get returns a Long, which is unboxed here.
            final long targetPosition = positions.get(targetTaskId);
            if (taskPosition == targetPosition) {
                // The message names both ids and the filter id.
                throw new IllegalStateException("tasks (" + taskId + "," + targetTaskId + ") have same positions in filter " + filter.getTaskFilterId() + "!");
            }
            // The moved task's row is removed first so the shift does not move it. It is then
            // written at the freed target position.
            _statementBuilder.batch(( sqlMapClient) -> {
                // Example: a task at position 2 with a target at 5. The row at 2 is deleted,
                // moveUp runs with lower 2 and upper 5, and the task is inserted at 5.
                deleteTaskPosition(filter.getTaskFilterId(), taskId);
                moveTasks(filter, taskPosition, targetPosition);
                insertTaskPosition(filter.getTaskFilterId(), taskId, targetPosition);
            });
        });
    }

    /**
     * Makes at most two position lookups and at most one indexTasks call. It returns a map that
     * holds every requested id, or it throws.
     */
    @Nonnull
    private ImmutableMap<TaskId, Long> getPositions(TaskFilter filter, Set<TaskId> taskIds) {
        final ImmutableMap<TaskId, Long> positions = getTaskPositions(filter.getTaskFilterId(), taskIds);
        // Sets.difference is a live view, but here it is only checked for emptiness right away.
        final Sets.SetView<TaskId> missingTasks = Sets.difference(taskIds, positions.keySet());
        if (missingTasks.isEmpty()) {
            return positions;
        }
        // Indexing is tried only when some id has no position, which avoids rewriting positions on
        // every reorder.
        indexTasks(filter);
        final ImmutableMap<TaskId, Long> positionsAfterUpdate = getTaskPositions(filter.getTaskFilterId(), taskIds);
        final Sets.SetView<TaskId> missingTasksAfterUpdate = Sets.difference(taskIds, positionsAfterUpdate.keySet());
        if (missingTasksAfterUpdate.isEmpty()) {
            return positionsAfterUpdate;
        }
        // Reached when indexing still leaves an id without a position, for example a task that the
        // filter does not match.
        throw new IllegalStateException("can not find tasks in filter");
    }


}
