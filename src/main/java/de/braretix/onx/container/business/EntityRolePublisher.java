/*
 * Declares bulk publishing of member roles, entity assignees and entity reviewers, each returning
 * an int.
 */
package de.braretix.onx.container.business;

public interface EntityRolePublisher {
  int publishAllMemberRoles();

  int publishAllEntityAssignees();

  int publishAllEntityReviewers();
}
