/*
 * Pairs an authority name with a Modifier whose three flags (visible, default, forced) decide how
 * that authority is offered. The flag getters and the static predicates all read those flags from
 * the modifier. TO_NAME maps a model to its name for Guava transforms. Equality and hashing cover
 * both the name and the modifier.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AuthorityModel implements Serializable {
    /**
     * Flag table: DEFAULT is visible and preselected; FORCED is visible and forced; HIDDEN is
     * forced but not visible; NONE is only visible.
     */
    public static enum Modifier {
        DEFAULT(true, true, false),
        FORCED(true, false, true),
        HIDDEN(false, false, true),
        /**
         * Nothing to be defined
         */
        NONE(true, false, false);

        private final boolean _visible;
        private final boolean _default;
        private final boolean _forced;

        private Modifier(final boolean isVisible, final boolean isDefault, final boolean isForced) {
            this._visible = isVisible;
            this._default = isDefault;
            this._forced = isForced;
        }

        public boolean isVisible() {
            return this._visible;
        }

        public boolean isDefault() {
            return this._default;
        }

        public boolean isForced() {
            return this._forced;
        }
    }

    /**
     * Matches FORCED and HIDDEN models.
     */
    public static final Predicate<AuthorityModel> IS_FORCED = new NullIsFalsePredicate<AuthorityModel>(){
        @Override
        protected boolean applySafe(
                final AuthorityModel input) {
            return input.isForced();
        }
    };

    /**
     * Matches only DEFAULT models.
     */
    public static final Predicate<AuthorityModel> IS_DEFAULT = new NullIsFalsePredicate<AuthorityModel>(){
        @Override
        protected boolean applySafe(
                final AuthorityModel input) {
            return input.isDefault();
        }
    };

    /**
     * Matches DEFAULT, FORCED and NONE models, but not HIDDEN.
     */
    public static final Predicate<AuthorityModel> IS_VISIBLE = new NullIsFalsePredicate<AuthorityModel>(){
        @Override
        protected boolean applySafe(
                final AuthorityModel input) {
            return input.isVisible();
        }
    };

    /**
     * A null model maps to null instead of throwing, so transforming a list that holds nulls keeps
     * them as nulls.
     */
    public static final Function<AuthorityModel, String> TO_NAME = new Function<AuthorityModel, String>() {
        @Override
        public String apply(final AuthorityModel input) {
            return input != null ? input.getAuthority() : null;
        }
    };

    private static final long serialVersionUID = 1L;

    private String _authority;
    private Modifier _modifier;

    @Deprecated
    public AuthorityModel() {
    }

    /**
     * Neither argument is checked; a null is stored as it is.
     */
    public AuthorityModel(final String authority, final Modifier modifier) {
        this._authority = authority;
        this._modifier = modifier;
    }

    @Nonnull
    public String getAuthority() {
        return this._authority;
    }

    /**
     * Delegates to the modifier, so a modifier must be set. A model built with the no-arg
     * constructor has none.
     */
    public boolean isForced() {
        return this._modifier.isForced();
    }

    public boolean isDefault() {
        return this._modifier.isDefault();
    }

    public boolean isVisible() {
        return this._modifier.isVisible();
    }

    @Nonnull
    public Modifier getModifier() {
        return this._modifier;
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof, so an instance of a subclass can equal a base instance. Objects.equal
        // treats two null fields as equal.
        return this == obj
                || obj != null
                && obj instanceof AuthorityModel
                && Objects.equal(((AuthorityModel) obj)._authority, this._authority)
                && Objects.equal(((AuthorityModel) obj)._modifier, this._modifier);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal models hash alike.
        return Objects.hashCode(this._authority, this._modifier);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("authority", this._authority)
                .add("modifier", this._modifier)
                .toString();
    }

}
