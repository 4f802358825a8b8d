/*
 * Immutable theme made of an id, an optional name, a set of ThemeAttribute values and a
 * default-theme flag, usually built by copying another ITheme through copyOf or
 * copyWithNewAttributes. Copying turns each attribute into a ThemeAttribute, drops nulls and
 * collects the rest into an ImmutableSet, so attributes that are equal by value and type merge
 * into one. getAttribute finds an attribute by type in a map that the _byAttributeType loader
 * builds from the elements. FROM_ITHEME and TO_ID let the class be used in Guava transforms.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Aggregate of all {@link IThemeAttribute}s that define a theme.
 */
@ParametersAreNonnullByDefault
@Deprecated
public final class Theme implements ITheme {

    public static final Function<ITheme, Theme> FROM_ITHEME = new NullPermeableFunction<ITheme, Theme>() {

        @Override
        protected Theme applySafe(final ITheme input) {
            return new Theme(input);
        }
    };

    public static final Function<Theme, ThemeId> TO_ID = new NullPermeableFunction<Theme, ThemeId>() {

        @Override
        protected ThemeId applySafe(final Theme input) {
            return input.getId();
        }

    };

    private final ThemeId _id;
    private final String _name;
    /**
     * This flag is not part of equals, hashCode or toString, so two themes that differ only in
     * this flag compare equal.
     */
    private final boolean _defaultTheme;
    private final ImmutableSet<ThemeAttribute> _elements;
    /**
     * Maps each attribute type to the first attribute of that type in _elements. load builds it
     * from the final element set.
     */
    private final LazyLoader<ImmutableMap<ThemeAttributeType, ThemeAttribute>> _byAttributeType

            = new LazyLoader<ImmutableMap<ThemeAttributeType, ThemeAttribute>>() {

                @Override
                protected ImmutableMap<ThemeAttributeType, ThemeAttribute> load() {
                    final ImmutableMap.Builder<ThemeAttributeType, ThemeAttribute> builder = ImmutableMap.builder();
                    // ImmutableMap.Builder rejects duplicate keys when built, so this set keeps
                    // the first attribute of each type in the set's iteration order and skips the
                    // rest. For example, elements [T:"red", T:"blue"] give {T -> "red"}.
                    final Set<ThemeAttributeType> collected = Sets.newHashSet();
                    for (final ThemeAttribute attr : _elements) {
                        final ThemeAttributeType attributeType = attr.getAttributeType();
                        if (collected.add(attributeType)) {
                            builder.put(attributeType, attr);
                        }
                    }
                    return builder.build();
                }
            };

    private Theme(final ITheme copyFrom) {
        // FROM_ITHEME_ELEMENT turns null entries into null, and the notNull filter removes them.
        // toSet then merges attributes equal by value and type, so two attributes with type T and
        // value "red" from different theme ids become one.
        this(copyFrom.getId(), copyFrom.getName(), FluentIterable.from(copyFrom.getThemeAttributes())
                .transform(ThemeAttribute.FROM_ITHEME_ELEMENT).filter(Predicates.notNull()).toSet(), copyFrom
                .isDefaultTheme());
    }

    /**
     * Do not use this constructor but {@link Theme#copyOf(ITheme)} or {@link #copyWithNewAttributes(ITheme, ImmutableSet)}.
     */
    public Theme(final ThemeId id, final @Nullable String name,
            final ImmutableSet<ThemeAttribute> elements) {
        // A theme built here is never marked as default; only the two copies of an ITheme carry
        // the flag over.
        this(id, name, elements, false);
    }

    private Theme(final ThemeId id, final @Nullable String name,
            final ImmutableSet<ThemeAttribute> elements, final boolean defaultTheme) {
        _id = id;
        _name = name;
        _elements = elements;
        _defaultTheme = defaultTheme;
    }

    @Nonnull
    public static Theme copyWithNewAttributes(final ITheme theme, final ImmutableSet<ThemeAttribute> attributes) {
        // Keeps the id, name and default flag of the source theme but replaces its attributes with
        // the given set.
        return new Theme(theme.getId(), theme.getName(), ImmutableSet.copyOf(attributes), theme
                .isDefaultTheme());
    }

    @Nonnull
    public static Theme copyOf(final ITheme theme) {
        return new Theme(theme);
    }

    @Override
    @Nonnull
    public ThemeId getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public ImmutableSet<ThemeAttribute> getThemeAttributes() {
        return _elements;
    }

    @Override
    public boolean isDefaultTheme() {
        return _defaultTheme;
    }

    @CheckForNull
    public ThemeAttribute getAttribute(final ThemeAttributeType type) {
        // Returns null when no attribute has this type.
        return _byAttributeType.get().get(type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("name", _name)
                .add("elements", _elements)
                .toString();
    }

    @Nonnull
    private Object[] getHashObjects() {
        // equals and hashCode share this array so they stay consistent over the same three fields.
        return new Object[] {_id, _name,  _elements};
    }

    @Override
    public boolean equals(final Object obj) {
        // The element sets are compared with set equality through ThemeAttribute.equals, which
        // ignores theme ids.
        return this == obj ||
                obj != null && obj instanceof Theme
                        && Arrays.equals(getHashObjects(), ((Theme) obj).getHashObjects());

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }

}
