/*
 * Read-only view of a task's fields: every getter is declared non-null except getAssigneeId, whose
 * result callers must check for null.
 */
package de.braretix.onx.tasks.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface TaskGetters {
  @Nonnull
  public TaskStatus getStatus();

  @CheckForNull
  public PersonId getAssigneeId();

  @Nonnull
  public PersonId getOwnerId();

  @Nonnull
  public String getDescription();

  @Nonnull
  public String getName();

  @Nonnull
  public TaskId getId();

  @Nonnull
  public String getAttachmentName();

  @Nonnull
  public String getAttachmentUrl();
}
