/*
 * Wraps a list of workstream messages as one response object; the constructor keeps the reference
 * it receives, with no copy and no null check.
 */
package de.braretix.connect.api.newszoom.model;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.WorkstreamMessage;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomWorkstream {
  private final ImmutableList<WorkstreamMessage> _messages;

  public NewsZoomWorkstream(final ImmutableList<WorkstreamMessage> messages) {
    super();
    _messages = messages;
  }

  @Nonnull
  public ImmutableList<WorkstreamMessage> getMessages() {
    return _messages;
  }

}
