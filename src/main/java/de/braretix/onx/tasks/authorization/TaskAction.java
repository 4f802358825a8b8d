package de.braretix.onx.tasks.authorization;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;

/**
 * Only TASK_READ and TASK_LIST_READ override isReadAction to return true. Every other constant
 * uses the default false.
 */
public enum TaskAction implements Action {
	
	/**
	 * all list members have read access to the whole list
	 */
	TASK_READ {
		@Override
		public boolean isReadAction() {
			return true;
		}
	},
	/**
	 * list editors can create new tasks inside the shared list
	 */
	TASK_CREATE,
	/**
	 * list editor can create tasks that are assigned to other persons
	 */
	TASK_CREATE_FOR_OTHERS,
	/**
	 * list editor has edit access to the list
	 */
	TASK_EDIT,
	/**
	 * list editor can delete tasks
	 */
	TASK_DELETE,
	/**
	 * persons with manage access or higher can *create* a task list for groups and persons
	 */
	TASK_LIST_CREATE,
	/**
	 * task list manager has manage access to the list (including assigning access rights to other users)
	 */
	TASK_LIST_MANAGE,
	/**
	 * all persons (with or without assigned access rights) can read the list
	 */
	TASK_LIST_READ {
		@Override
		public boolean isReadAction() {
			return true;
		}
	},
	
	/**
	 * allows changing the order of tasks in the list
	 */
	TASK_REORDER;
	
	
	@Override
	public ComponentType getComponentType() {
		// Returns null for every constant.
		return null;
	}

	@Override
	public boolean isReadAction() {
		return false;
	}

	@Override
	public String getName() {
		// Returns the constant's name, so renaming a constant changes the name it reports.
		return name();
	}

}
