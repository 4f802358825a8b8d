/*
 * Time-range filter with ALL, PAST and FUTURE, resolved through a generic visitor. Each constant's
 * accept returns the visitor's result directly, and a visitor may return null.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public enum DurationFilter {
    ALL {
        @Override
        public <T> T accept(final DurationFilterVisitor<T> visitor) {
            return visitor.visitALL();
        }
    },
    PAST {
        @Override
        public <T> T accept(final DurationFilterVisitor<T> visitor) {
            return visitor.visitPast();
        }
    },
    FUTURE {
        @Override
        public <T> T accept(final DurationFilterVisitor<T> visitor) {
            return visitor.visitFuture();
        }
    };

    /**
     * Example: PAST.accept(v) returns whatever v.visitPast() returns, so callers must handle null.
     */
    @CheckForNull
    public abstract <T> T accept(@Nonnull DurationFilterVisitor<T> visitor);

    public interface DurationFilterVisitor<T> {
        @CheckForNull
        T visitALL();

        @CheckForNull
        T visitPast();

        @CheckForNull
        T visitFuture();
    }
}
