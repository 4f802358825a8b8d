/*
 * Immutable value for one theme attribute, holding an optional theme id, an optional string value
 * and an attribute type. It is either built directly or copied from any IThemeAttribute through
 * copyOf or FROM_ITHEME_ELEMENT, which read the source's three getters once. Equality and hash
 * cover only the value and the type.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ThemeAttribute implements IThemeAttribute {

    /**
     * Returns null for a null input instead of throwing, which lets Theme's copy constructor
     * filter out the nulls afterwards.
     */
    public static final Function<IThemeAttribute, ThemeAttribute> FROM_ITHEME_ELEMENT = new Function<IThemeAttribute, ThemeAttribute>() {

        @Override
        public ThemeAttribute apply(final IThemeAttribute input) {
            if (input == null) {
                return null;
            }
            return new ThemeAttribute(input);
        }
    };

    /**
     * Unlike IThemeAttribute.TO_TYPE, this has no null check and throws NullPointerException for a
     * null attribute.
     */
    public static final Function<ThemeAttribute, ThemeAttributeType> TO_TYPE = new Function<ThemeAttribute, ThemeAttributeType>() {

        @Override
        public ThemeAttributeType apply(final ThemeAttribute attribute) {
            return attribute.getAttributeType();
        }
    };

    private final ThemeId _themeId;
    private final String _value;
    private final ThemeAttributeType _attributeType;

    /**
     * Reads the three values once, so later results from origin's getters are not reflected here.
     */
    private ThemeAttribute(final IThemeAttribute origin) {
        this(origin.getThemeId(), origin.getValue(), origin.getAttributeType());
    }

    public ThemeAttribute(final @Nullable ThemeId themeId, final @Nullable String value,
            final ThemeAttributeType attributeType) {
        _themeId = themeId;
        _value = value;
        _attributeType = attributeType;
    }

    @Nonnull
    public static ThemeAttribute copyOf(final IThemeAttribute origin) {
        return new ThemeAttribute(origin);
    }

    @Override
    public ThemeId getThemeId() {
        return _themeId;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public ThemeAttributeType getAttributeType() {
        return _attributeType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("themeId", _themeId)
                .add("value", _value)
                .add("attribute", _attributeType)
                .toString();
    }

    @Nonnull
    private Object[] getHashObjects() {
        // The theme id is left out, so attributes with the same value and type from different
        // themes are equal and hash alike. For example, (theme A, "red", T) equals (theme B,
        // "red", T).
        return new Object[] {_value, _attributeType };
    }

    @Override
    public boolean equals(final Object obj) {
        // Arrays.equals compares value and type with null-safe equality, so two attributes with
        // null values count as equal when their types match.
        return this == obj ||
                obj != null && obj instanceof ThemeAttribute
                        && Arrays.equals(getHashObjects(), ((ThemeAttribute) obj).getHashObjects());

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }

}
