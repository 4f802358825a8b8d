/*
 * Filter kinds for API queries, dispatched with a visitor: each constant's accept calls exactly
 * the visit method for its kind. Adding a constant requires a new abstract method in
 * ApiFilterTypeVisitor and an implementation of it in every visitor.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.Nonnull;

public enum ApiFilterType {
    PROFILE {
        @Override
        public void accept(final ApiFilterTypeVisitor visitor) {
            visitor.visitProfile();
        }
    },
    ENTITY {
        @Override
        public void accept(final ApiFilterTypeVisitor visitor) {
            visitor.visitEntity();
        }
    },
    WORKSTREAM_MESSAGE {
        @Override
        public void accept(final ApiFilterTypeVisitor visitor) {
            visitor.visitWorkstreamMessage();
        }
    },
    DOCUMENT {
        @Override
        public void accept(final ApiFilterTypeVisitor visitor) {
            visitor.visitDocument();
        }
    };

    public abstract void accept(@Nonnull ApiFilterTypeVisitor visitor);

    /**
     * Visitors act only through side effects, since every visit method returns void.
     */
    public abstract static class ApiFilterTypeVisitor {
        public abstract void visitProfile();
        public abstract void visitEntity();
        public abstract void visitWorkstreamMessage();
        public abstract void visitDocument();
    }
}
