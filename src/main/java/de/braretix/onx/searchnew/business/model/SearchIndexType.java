/*
 * Each constant stores a method reference to its own Visitor method, and accept simply calls that
 * reference. Dispatch therefore needs no switch statement. A new constant must name its visitor
 * method, and a new Visitor method forces every implementation to handle it.
 */
package de.braretix.onx.searchnew.business.model;

import javax.annotation.Nonnull;

/**
 * Possible search indices
 */
public enum SearchIndexType {
    /**
     * A reference such as Visitor::visitAll fits Acceptor because it takes the visitor and returns
     * what that method returns.
     */
    ALL(Visitor::visitAll),
    VISIBILITIES(Visitor::visitVisibilities),
    PARENTS(Visitor::visitParents),
    ENTITIES_MEMBERSHIP(Visitor::visitEntitiesMembership),
    ENTITIES_ADMIN(Visitor::visitEntitiesAdmin),
    COMMENTS(Visitor::visitComments),
    SUBSCRIBERS(Visitor::visitSubscribers),
    EXPIRATION(Visitor::visitExpiration),
    MODIFY_DATE(Visitor::visitModifyDate),
    PATH(Visitor::visitPath);

    /**
     * Holds a generic method, so a plain lambda cannot implement Acceptor; only method references
     * like those on the constants can.
     */
    private final Acceptor _acceptor;

    private SearchIndexType(@Nonnull Acceptor acceptor) {
        _acceptor = acceptor;
    }

    @Nonnull
    public <T> T accept(@Nonnull Visitor<T> visitor) {
        return _acceptor.accept(visitor);
    }

    /**
     * Kept private so callers dispatch only through SearchIndexType.accept.
     */
    @FunctionalInterface
    private interface Acceptor {
        @Nonnull
        <T> T accept(@Nonnull Visitor<T> visitor);
    }

    public interface Visitor<T> {
        @Nonnull
        T visitAll();

        @Nonnull
        T visitExpiration();

        @Nonnull
        T visitSubscribers();

        @Nonnull
        T visitComments();

        @Nonnull
        T visitVisibilities();

        @Nonnull
        T visitParents();

        @Nonnull
        T visitEntitiesMembership();

        @Nonnull
        T visitEntitiesAdmin();

        @Nonnull
        T visitModifyDate();

        @Nonnull
        T visitPath();
    }
}
