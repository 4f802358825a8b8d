package de.braretix.onx.workstream.business;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageTypeVisitor;

import javax.annotation.Nonnull;

/**
 * Each visit method yields the handler for that message type. getHandler must never return null.
 */
public interface WorkstreamHandlerForTypeService extends WorkstreamMessageTypeVisitor<WorkstreamMessageHandler<?>> {

  /**
   * Delivers the {@link WorkstreamMessageHandler} for the given message type.
   *
   * @param type The type to retrieve the {@link WorkstreamMessageHandler} for.
   * @return The {@link WorkstreamMessageHandler} for the given type.
   */
  @Nonnull
  WorkstreamMessageHandler<?> getHandler(@Nonnull WorkstreamMessageType type);
}
