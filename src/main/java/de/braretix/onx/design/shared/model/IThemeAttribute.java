/*
 * Describes one theme attribute as a theme id, a string value and an attribute type, and supplies
 * shared Guava functions and predicates over it. The two functions map an attribute to its theme
 * id or to its type and return null for a null attribute. The three predicates sort an attribute
 * by the scope of its type, doing the test in NullIsFalsePredicate's applySafe.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.design.shared.model.ThemeAttributeType.Scope;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IThemeAttribute {

    /**
     * A null attribute maps to a null id instead of throwing, so this can run in transforms over
     * collections that may hold nulls.
     */
    Function<IThemeAttribute, ThemeId> TO_THEME_ID = new Function<IThemeAttribute, ThemeId>() {

        @Override
        public ThemeId apply(final IThemeAttribute input) {
            return input != null ? input.getThemeId() : null;
        }
    };

    Function<IThemeAttribute, ThemeAttributeType> TO_TYPE = new Function<IThemeAttribute, ThemeAttributeType>() {

        @Override
        public ThemeAttributeType apply(final IThemeAttribute input) {
            return input != null ? input.getAttributeType() : null;
        }
    };

    Predicate<IThemeAttribute> IS_THEME_SPECIFIC = new NullIsFalsePredicate<IThemeAttribute>() {

        @Override
        protected boolean applySafe(final IThemeAttribute theme) {
            return theme.getAttributeType().getScope() == Scope.ENTITY_THEME;
        }
    };

    /**
     * Wider than IS_THEME_SPECIFIC: an attribute scoped ENTITY_THEME passes both predicates, while
     * one scoped DEFAULT_THEME passes only this one.
     */
    Predicate<IThemeAttribute> FOR_DEFAULT_THEME = new NullIsFalsePredicate<IThemeAttribute>() {

        @Override
        protected boolean applySafe(final IThemeAttribute theme) {
            return theme.getAttributeType().getScope() == Scope.ENTITY_THEME
                    || theme.getAttributeType().getScope() == Scope.DEFAULT_THEME;
        }
    };

    /**
     * Matches GLOBAL scope alone, so no attribute passes both this and FOR_DEFAULT_THEME.
     */
    Predicate<IThemeAttribute> GLOBAL_VARIABLE = new NullIsFalsePredicate<IThemeAttribute>() {

        @Override
        protected boolean applySafe(final IThemeAttribute theme) {
            return theme.getAttributeType().getScope() == Scope.GLOBAL;
        }
    };

    @CheckForNull
    ThemeId getThemeId();

    @CheckForNull
    String getValue();

    /**
     * The predicates above call getScope on this result without a null check.
     */
    @Nonnull
    ThemeAttributeType getAttributeType();
}
