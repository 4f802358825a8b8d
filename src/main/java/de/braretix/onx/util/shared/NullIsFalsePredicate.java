package de.braretix.onx.util.shared;

import com.google.common.base.Predicate;

import javax.annotation.Nonnull;

/**
 * Predicate that returns false if the object is null. In any other case, it just calls the normal <code>apply</code> method and returns the result.
 *
 * @param <T>
 *        Type of element to test.
 */
public abstract class NullIsFalsePredicate<T> implements Predicate<T> {

    /**
     * Final so subclasses cannot bypass the null check by overriding apply.
     */
    @Override
    public final boolean apply(final T input) {
        // Short-circuit: a null input returns false without ever calling applySafe.
        return input != null && applySafe(input);
    }

    /**
     * Safely apply the predicate. The object is not null at this time.
     *
     * @param input
     *        the object to test
     * @return true if the input is accepted by the predicate, false if not
     */
    protected abstract boolean applySafe(@Nonnull T input);
}
