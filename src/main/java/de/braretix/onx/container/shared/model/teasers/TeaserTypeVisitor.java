/*
 * Declares one callback per teaser type, and MemoTeaser is the only type passed its own instance.
 * The nested default visitor routes every callback to visitDefault, so implementers override only
 * the cases they need.
 */
package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

public interface TeaserTypeVisitor<T> {

    @Nonnull T visitIconWithTeaserText();

    @Nonnull T visitOneLineEntityName();

    @Nonnull T visitIconWithEntityName();

    @Nonnull T visitNewsTeaser();

    @Nonnull T visitNewsTeaserWithTeaserText();

    @Nonnull T visitSearchResultWithTeaserText();

    @Nonnull T visitSlideshowTeaser();

    @Nonnull T visitMemoTeaser(@Nonnull MemoTeaser teaserType);

    /**
     * Implementers must supply visitDefault. A callback added to the outer interface without a
     * default here would force every implementer of this interface to add it.
     */
    static interface DefaultTeaserTypeVisitor<T> extends TeaserTypeVisitor<T> {
        @Nonnull T visitDefault();

        @Override
        default @Nonnull T visitIconWithTeaserText() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitOneLineEntityName() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitIconWithEntityName() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitNewsTeaser() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitNewsTeaserWithTeaserText() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitSearchResultWithTeaserText() {
            return visitDefault();
        }

        @Override
        default @Nonnull T visitSlideshowTeaser() {
            return visitDefault();
        }

        /**
         * Drops the teaserType argument, so the fallback result cannot depend on the memo's icon,
         * color or length.
         */
        @Override
        default @Nonnull T visitMemoTeaser(final @Nonnull MemoTeaser teaserType) {
            return visitDefault();
        }
    }
}
