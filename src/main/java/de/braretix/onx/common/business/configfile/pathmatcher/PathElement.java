package de.braretix.onx.common.business.configfile.pathmatcher;

import javax.annotation.Nonnull;

/**
 * A word on a path together with a condition on a context.
 *
 */
public interface PathElement<C>
{
    /**
     * @return word
     */
    @Nonnull
    String getWord();

    /**
     * Checks if the context for this element matches the given context.
     */
    boolean test( @Nonnull C context );
}
