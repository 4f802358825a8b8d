package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/** A role within a subscription workflow. */
interface EntityMemberWorkflowRole {

    /**
     * @return the order of the role within its workflow.
     */
    int getOrder();

    /**
     * Delegates to the given visitor.
     *
     * @param thatVisitor What to do
     * @param <T>         the visitor result type
     * @return the visitor result
     */
    @Nonnull
    <T> T accept(@Nonnull EntityMemberRole.Visitor<T> thatVisitor);

    /**
     * @return The name of the role.
     */
    @Nonnull
    String getName();
}
