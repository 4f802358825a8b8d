/*
 * Holds a teaser type configured with an icon, a color and a collapsed description length. It
 * routes visitors to visitMemoTeaser with itself as the argument, so the visitor can read those
 * settings. Equality and hashing compare all three values.
 */
package de.braretix.onx.container.shared.model.teasers;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

public final class MemoTeaser implements TeaserType, Serializable {

    private static final long serialVersionUID = 1L;

    private String _color;
    private String _icon;

    /**
     * Leaves both strings null and the length at 0.
     */
    @Deprecated
    public MemoTeaser() {
    }

    public MemoTeaser(final @Nonnull String icon, final @Nonnull String color,
            final int collapsedDescriptionLength) {
        _icon = icon;
        _color = color;
        _collapsedDescriptionLength = collapsedDescriptionLength;
    }

    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
        return v.visitMemoTeaser(this);
    }

    private int _collapsedDescriptionLength;

    public @Nonnull String getColor() {
        return _color;
    }

    public @Nonnull String getIcon() {
        return _icon;
    }

    public int getCollapsedDescriptionLength() {
        return _collapsedDescriptionLength;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("color", _color)
                .add("icon", _icon)
                .add("collapsedDescriptionLength", _collapsedDescriptionLength)
                .toString();
    }

    /**
     * Compares the two value arrays element by element. The length is boxed to an Integer, so it
     * compares by value, and two teasers with the same color, icon and length are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof MemoTeaser
                && Arrays.equals(((MemoTeaser) obj).hashObjects(), hashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    /**
     * Both equals and hashCode read this array, which keeps them consistent. A new field must be
     * added here to take part in either.
     */
    private @Nonnull Object[] hashObjects() {
        return new Object[] { _color, _icon, _collapsedDescriptionLength };
    }
}
