package de.braretix.onx.util.shared;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Function which does <strong>not</strong> throw a {@link NullPointerException} when {@code null} is passed to the {@code apply} method. This is a convenience class for
 * {@link Function}s that do not know how to handle a {@code null} value. By using this class, they do not have to handle {@code null} values themselves.
 *
 * @param <F>
 *        Type of element to apply the function to
 * @param <T>
 *        Result type of the mapping function
 */
@ParametersAreNonnullByDefault
public abstract class NullPermeableFunction<F, T> implements Function<F, T> {

    /**
     * {@inheritDoc}
     */
    @Override
    public final T apply(final F input) {
        // Null maps straight to null without calling applySafe, so subclasses never receive null
        // input.
        return input != null ? applySafe(input) : null;
    }

    /**
     * Value safe version of apply.
     *
     * @param input
     *        may <strong>not</strong> be {@code null}
     * @return the result, might be {@code null}
     */
    @CheckForNull
    protected abstract T applySafe(F input);


    /**
     * Wraps a function in another function that handles null.
     *
     * @param f
     *        function to wrap
     * @return a function that returns null for null input
     * @param <F>
     *        class of the function input
     * @param <T>
     *        class of the function output
     */
    @Nonnull
    public static <F, T> Function<F, T> wrap(final Function<F, T> f) {
        // The wrapped function is called only for non-null input. A null input yields null,
        // whatever f itself would have returned for null.
        return new NullPermeableFunction<F, T>() {
            @Override
            protected T applySafe(final F input) {
                return f.apply(input);
            }
        };
    }

}
