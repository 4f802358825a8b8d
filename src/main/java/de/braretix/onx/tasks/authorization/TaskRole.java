package de.braretix.onx.tasks.authorization;

import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

/**
 * Enumeration of the available task roles.
 * 
 */
public enum TaskRole implements StaticRole {
	
	/**
	 * The task is owned by the current user
	 */
	TASK_OWNER {
		// Each constant dispatches to its own RoleVisitor method. A new constant therefore needs a
		// matching visitor method.
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskOwner(this);
		}
	},
	/**
	 * The task is meant for the current user
	 */
	TASK_ASSIGNEE {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskAssignee(this);
		}
	},
	/**
	 * The task is child of a task and is owned by the current user
	 */
	TASK_OWNER_OF_SUBTASK {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskOwnerOfSubtask(this);
		}
	},
	/**
	 * The task is child of a task and is meant for the current user
	 */
	TASK_ASSIGNEE_OF_SUBTASK {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskAssigneeOfSubtask(this);
		}
	},
	
	
	/**
	 * The current user has read access to the task list
	 */
	TASK_LIST_READER {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskListReader(this);
		}
	},
	/**
	 * The current user has read with edit access to the task list
	 */
	TASK_LIST_EDITOR {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskListEditor(this);
		}
	},
	/**
	 * The current user has full manage access (includes modifying access rights)
	 */
	TASK_LIST_MANAGER {
		@Override
		public <T> T accept(final Role.RoleVisitor<T> visitor) {
			return visitor.visitTaskListManager(this);
		}
	};
	
	@Override
	public NameAndParam getNameAndParam() {
		// The parameter is always null because task roles take no parameter.
		return new NameAndParam(this, null);
	}

	@Override
	public String getName() {
		// Equals the constant name, so renaming a constant changes this value.
		return name();
	}

	@Override
	public StaticRole create(final String param) {
		// Ignores the parameter and returns this same constant, so each task role exists as a
		// single instance.
		return this;
	}
}
