/*
 * SubFilterSet holds a deduplicated set of subfilters and pulls the selected values out of
 * multi-select subfilters picked by class. Each lookup filters by runtime type, takes the first
 * instance, or the first one that matches a predicate, and maps it through
 * MultiSelectSubfilters.toSelectedFiltersFunction. It returns an empty set when nothing matches.
 * The string variants pass those values through a caller's function.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.shared.model.MultiSelectSubfilter;
import de.braretix.onx.searchnew.shared.model.MultiSelectSubfilters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@GwtIncompatible("Indirect usage of Class.isInstance")
public class SubFilterSet {

    /**
     * Backed by ImmutableSet.copyOf, so equal subfilters appear once, the order in which they were
     * first seen is kept, and a null element makes the constructor throw NullPointerException.
     */
    private final FluentIterable<SubFilter> _subfilter;

    public SubFilterSet(Iterable<? extends SubFilter> subfilter) {
        _subfilter = FluentIterable.from(ImmutableSet.copyOf(subfilter));
    }

    /**
     * Only the first subfilter of the class counts. With two such subfilters in the set, the
     * second one's selections are ignored.
     */
    @Nonnull
    public <T> ImmutableSet<T> getMultiSelectValues(Class<? extends MultiSelectSubfilter<T>> filterclass) {

        return _subfilter.filter(filterclass).first().transform(MultiSelectSubfilters.toSelectedFiltersFunction())
                .or(ImmutableSet.of());
    }

    /**
     * The values are converted after selection, so two values that map to the same string give a
     * single entry.
     */
    @Nonnull
    public <F extends MultiSelectSubfilter<T>, T> ImmutableSet<String> getMultiSelectValuesAsStrings(Class<F> filterclass, Function<? super T, String> valueToStringFunction) {
        return FluentIterable.from(getMultiSelectValues(filterclass))
                .transform(valueToStringFunction)
                .toSet();
    }

    /**
     * Unlike the one-argument form, this skips instances of the class until one satisfies
     * filterSelector, and returns an empty set if none does.
     */
    @Nonnull
    public <F extends MultiSelectSubfilter<T>, T> ImmutableSet<T> getMultiSelectValues(Class<F> filterclass, Predicate<? super F> filterSelector) {

        return _subfilter.filter(filterclass).firstMatch(filterSelector).transform(MultiSelectSubfilters.toSelectedFiltersFunction()).or(ImmutableSet.of());
    }

    /**
     * Combines the predicate lookup with string conversion; equal strings collapse as in the
     * two-argument form.
     */
    @Nonnull
    public <F extends MultiSelectSubfilter<T>, T> ImmutableSet<String> getMultiSelectValuesAsStrings(Class<F> filterclass, Predicate<? super F> filterSelector, Function<? super T, String> valueToStringFunction) {
        return FluentIterable.from(getMultiSelectValues(filterclass, filterSelector))
                .transform(valueToStringFunction)
                .toSet();
    }

    /**
     * Prints the whole deduplicated subfilter collection.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subfilter", _subfilter)
                .toString();
    }

}
