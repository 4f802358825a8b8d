/*
 * Identifier of a task, wrapping a UUID handed to the base class; it reports ItemType.TASK and
 * sends visitors to their TaskId overload. The TaskAuthorizationItemId marker lets it be used in
 * task authorization.
 */
package de.braretix.onx.tasks.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A task id.
 *
 */
@ParametersAreNonnullByDefault
public class TaskId extends AbstractUUIDBasedItemId implements TaskAuthorizationItemId {
  private static final long serialVersionUID = 1L;

  @Deprecated
  public TaskId() {}

  public TaskId(final UUID id) {
    super(id);
  }

  @Override
  public ItemType getType() {
    return ItemType.TASK;
  }

  @Override
  public <T> T accept(final ItemIdVisitor<T> v) {
    return v.visit(this);
  }

  /**
   * Builds an id from a fresh random UUID, for a task that has none yet.
   */
  @Nonnull
  public static TaskId random() {
    return new TaskId(UUID.randomUUID());
  }
}
