/*
 * Loads tasks by id through the task DAO and exposes each one as a TaskItem for authorization
 * checks. Maps.transformValues returns a live view rather than a copy, so each value is wrapped
 * anew whenever it is read.
 */
package de.braretix.onx.tasks.authorization.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.tasks.authorization.TaskItemHandler;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TaskItemHandler}
 */
@ParametersAreNonnullByDefault
@Service
public class TaskItemHandlerImpl implements TaskItemHandler {

	private final TaskDAO _taskDao;

	@Autowired
	public TaskItemHandlerImpl(TaskDAO taskDao) {
		_taskDao = taskDao;
	}

	@Override
	public Map<TaskId, TaskItem> getByIds(ImmutableSet<TaskId> ids) {
		return Maps.transformValues(_taskDao.getTasksByIds(ids), new NullPermeableFunction<TaskBO, TaskItem>() {

			@Override
			protected TaskItem applySafe(TaskBO input) {
						// Same conversion as TaskItem.FROM_TASKBO.
						return new TaskItem(input);
					}
		});
	}

}
