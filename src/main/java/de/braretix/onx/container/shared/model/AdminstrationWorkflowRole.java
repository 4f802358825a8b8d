package de.braretix.onx.container.shared.model;

/**
 * The roles of the administration workflow. As in the other workflows a lower order ranks higher: ADMIN comes
 * before CO_ADMIN.
 */
enum AdminstrationWorkflowRole implements EntityMemberWorkflowRole {
  ADMIN(0) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitAdmin();
    }
  },
  CO_ADMIN(1) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitCoAdmin();
    }
  };

  private final int _order;

  private AdminstrationWorkflowRole(final int order) {

    _order = order;
  }

  @Override
  public int getOrder() {

    return _order;
  }

  /**
   * Returns the constant's declared name, so renaming a constant changes this value.
   */
  @Override
  public String getName() {

    return name();
  }
}
