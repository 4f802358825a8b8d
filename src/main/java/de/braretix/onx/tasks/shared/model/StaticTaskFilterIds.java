/*
 * Fixed task filters that need no id: each constant keeps its string form for asString and, in
 * accept, calls its own no-argument Visitor method, so callers branch without switching on the
 * enum.
 */
package de.braretix.onx.tasks.shared.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StaticTaskFilterIds implements TaskFilterId {
  ASSIGNED_TO_ME("assignedToMe") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAssignedToMe();
    }
  },
  CREATED_BY_ME("createdByMe") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitCreatedByMe();
    }
  };

  private final String _name;

  StaticTaskFilterIds(final String name) {
    _name = name;
  }

  @Override
  public String asString() {
    return _name;
  }
}
