/*
 * Loads task lists by id through the shared task DAO and exposes each one as a TaskListItem, the
 * authorization view of a list.
 */
package de.braretix.onx.tasks.authorization.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.tasks.authorization.TaskListItemHandler;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TaskListItemHandler}
 */
@ParametersAreNonnullByDefault
@Service
public class TaskListItemHandlerImpl implements TaskListItemHandler {

	private final TaskDAO _taskDAO;

	@Autowired
	public TaskListItemHandlerImpl(TaskDAO taskDAO) {
		_taskDAO = taskDAO;
	}

	@Override
	public Map<TaskListId, TaskListItem> getByIds(ImmutableSet<TaskListId> ids) {
		// transformValues gives a lazy view: TaskListItem::new runs on every value read, so
		// repeated get calls build fresh items, each holding only the list's id.
		return Maps.transformValues(_taskDAO.getTaskListsByIds(ids), TaskListItem::new);
	}

}
