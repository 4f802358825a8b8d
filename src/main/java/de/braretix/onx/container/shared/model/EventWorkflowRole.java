/*
 * Package-private set of event attendance roles for entity members. Each constant overrides accept
 * to call its own visitor method, so a Visitor handles each role without a switch. getOrder
 * returns the number given at construction, not the ordinal: EVENT_IS_NOT_ATTENDING has ordinal 1
 * but order 2, and no constant uses order 1.
 */
package de.braretix.onx.container.shared.model;

enum EventWorkflowRole implements EntityMemberWorkflowRole {
  EVENT_IS_ATTENDING(0) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitIsAttendingTheEvent();
    }
  },
  EVENT_IS_NOT_ATTENDING(2) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitIsNotAttendingTheEvent();
    }
  },
  EVENT_IS_MAYBE_ATTENDING(3) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitIsMaybeAttendingTheEvent();
    }
  },
  EVENT_IS_ON_WAITINGLIST(4) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitIsOnWaitinglistForEvent();
    }
  },
  EVENT_IS_INVITED(5) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitIsInvitedToEvent();
    }
  },
  EVENT_HAS_REJECTED_INVITATION(6) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitHasRejectedTheEventInvitation();
    }
  };

  private final int _order;

  private EventWorkflowRole(final int order) {

    _order = order;
  }

  @Override
  public int getOrder() {

    return _order;
  }

  /**
   * Returns the enum constant name, e.g. "EVENT_IS_INVITED".
   */
  @Override
  public String getName() {

    return name();
  }
}
