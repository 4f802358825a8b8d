package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/** The type of subscription process used for an entity. */
public enum EntityMemberWorkflow {

    /** The Standard subscription {@link EntityMembership}. */
    MEMBER {
        // The abstract accept forces every constant to implement it, so adding a constant also
        // needs a new Visitor method, which every visitor must then handle.
        @Override
        @Nonnull
        public <T> T accept(final Visitor<T> thatVisitor) {
            return thatVisitor.visitMember();
        }
    },
    /** The Event subscription {@link EntityMembership}. */
    EVENT {
        @Override
        @Nonnull
        public <T> T accept(final Visitor<T> thatVisitor) {
            return thatVisitor.visitEvent();
        }
    };

    /**
     * The Visitor interface which forces the implementing element to take care for
     * all types of possible values.
     * 
     * @param <T> the generic visitor result type.
     */
    public interface Visitor<T> {

        /**
         * Called for the {@link EntityMemberWorkflow#MEMBER} workflow.
         * 
         * @return the T
         */
        @Nonnull
        T visitMember();

        /**
         * Called for the EVENT workflow and, like visitMember, must return a non-null result.
         */
        @Nonnull
        T visitEvent();
    }

    /**
     * Accepts the visitor with a specific {@link EntityMemberWorkflow}.
     * 
     * @param <T>        the visitor responseType.
     * @param thatVisitor the visitor.
     * @return the visitor response.
     */
    @Nonnull
    public abstract <T> T accept(@Nonnull Visitor<T> thatVisitor);

    /**
     * Any caller that asks for the default gets MEMBER, so changing this changes all of them.
     */
    @Nonnull
    public static EntityMemberWorkflow getDefault() {
        return MEMBER;
    }

}
