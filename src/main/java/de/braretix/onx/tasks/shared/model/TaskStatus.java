package de.braretix.onx.tasks.shared.model;

/**
 * The task status.
 *
 */
public enum TaskStatus {
  /**
   * There are only two states: a task is either open or completed.
   */
  OPEN,
  COMPLETED
}
