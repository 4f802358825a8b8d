/*
 * Static factory for query criteria: single-field clauses (eq, range, mandatory, prohibited) and
 * composites (and, or, not, whitespace) that collect child criteria. The Iterable overloads map
 * each input element through a function and combine the resulting clauses, so a whole collection
 * becomes one criterion. Callers nest the returned objects and render them through toSolrQuery.
 */
package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Restrictions {

    /**
     * The RangeExpression constructor throws IllegalArgumentException for a null bound or a null
     * or empty field name.
     */
    public static <T> RangeExpression<T> range(String fieldName, T minValue, T maxValue) {
        return new RangeExpression<T>(fieldName, minValue, maxValue);
    }

    public static <T> EqExpression<T> eq(String fieldName, T value) {
        return new EqExpression<T>(fieldName, value);
    }

    public static <T> EqExpression<T> eq(String fieldName, T value, Float boosting) {
        return new EqExpression<T>(fieldName, value, boosting);
    }

    @Nonnull
    public static <T, U> Criterion eq(@Nonnull String fieldName, @Nonnull Iterable<T> values, @Nonnull Function<? super T, U> getValueFunction) {
        // Each element is mapped by getValueFunction and matched with eq on the same field; an
        // empty iterable yields an or with no children.
        final OrExpression or = or();
        for (final T value : values) {
            or.add(eq(fieldName, getValueFunction.apply(value)));
        }
        return or;
    }

    @Nonnull
    public static <T, U> Criterion neq(@Nonnull String fieldName, @Nullable Iterable<T> values, @Nonnull Function<? super T, U> getValueFunction) {
        // A null or empty iterable leaves the and without children; otherwise each mapped value
        // becomes a prohibited clause, so every value is excluded at once.
        final AndExpression and = and();
        if (values != null) {
            for (final T value : values) {
                and.add(prohibited(fieldName, getValueFunction.apply(value)));
            }
        }
        return and;
    }

    public static <T> MandatoryExpression<T> mandatory(String fieldName, T value) {
        return new MandatoryExpression<T>(fieldName, value);
    }

    public static <T> ProhibitedExpression<T> prohibited(String fieldName, T value) {
        return new ProhibitedExpression<T>(fieldName, value);
    }

    public static AndExpression and() {
        return new AndExpression();
    }

    @Nonnull
    public static AndExpression and(@Nonnull Criterion criterion1, @Nonnull Criterion criterion2) {
        final AndExpression result = and();
        result.add(criterion1);
        result.add(criterion2);
        return result;
    }

    public static Criterion and(@Nonnull Iterable<Criterion> criteria) {
        // An empty iterable is rejected, a single criterion is returned unwrapped, and two or more
        // are added to a new and in iteration order.
        if (Iterables.isEmpty(criteria)) {
            throw new IllegalArgumentException("criteria must contain at least one element");
        }
        if (Iterables.size(criteria) == 1) {
            return criteria.iterator().next();
        } else {
            final AndExpression result = and();
            for (final Criterion criterion : criteria) {
                result.add(criterion);
            }
            return result;
        }
    }

    @Nonnull
    public static OrExpression or(@Nonnull Criterion... criterions) {
        // Criteria are added in argument order; calling with no arguments returns an or with no
        // children.
        final OrExpression result = new OrExpression();
        for (final Criterion criterion : criterions) {
            result.add(criterion);
        }
        return result;
    }

    @Nonnull
    public static OrExpression or(@Nonnull Iterable<Criterion> criterions) {
        final OrExpression result = new OrExpression();
        for (final Criterion criterion : criterions) {
            result.add(criterion);
        }
        return result;
    }

    @Nonnull
    public static UnaryNotExpression not(@Nonnull final Criterion criterion) {
        return new UnaryNotExpression(criterion);
    }

    @Nonnull
    public static NotExpression not(@Nonnull String field, @Nonnull Set<String> values) {
        // The eq on * comes first, then one eq per value; null and empty strings are skipped, so a
        // set holding only blanks leaves the wildcard clause alone.
        final NotExpression result = new NotExpression();
        result.add(Restrictions.eq(field, "*"));
        for (final String value : values) {
            if (!Strings.isNullOrEmpty(value)) {
                result.add(Restrictions.eq(field, value));
            }
        }
        return result;
    }

    public static WhitespaceOperandExpression whitespaceOperand() {
        return new WhitespaceOperandExpression();
    }

    public static WhitespaceOperandExpression whitespaceOperand(Criterion criterion1, Criterion criterion2) {
        // The no-argument factory enables brackets, then the two criteria are added in the order
        // given.
        final WhitespaceOperandExpression result = whitespaceOperand();
        result.add(criterion1);
        result.add(criterion2);
        return result;
    }

    public static LocalParamCriterion localParams(LocalParam localParam, Criterion criterion, boolean inlineValueParameter) {
        return new LocalParamCriterion(localParam, criterion, inlineValueParameter);
    }
}
