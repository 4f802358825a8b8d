/*
 * Describes a named badge field of a BadgeFieldType holding an immutable list of strings.
 * getContent joins that list with commas. The list is the only part that can change after
 * construction, via setContentList. Equality and hashing cover the name, the type and the list.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BadgeField implements Serializable {
    /**
     * Maps a field to its name for Guava transforms. Any null handling lies in
     * NullPermeableFunction.
     */
    public static final Function<BadgeField, String> TO_NAME = new NullPermeableFunction<BadgeField, String>() {
        @Override
        protected String applySafe(
                final BadgeField input) {
            return input.getName();
        }
    };
    private static final long serialVersionUID = 1L;
    /**
     * Example: ["red", "blue"] joins to "red,blue", and an empty list gives "". Commas inside an
     * element are not escaped, so ["a,b"] and ["a", "b"] give the same content.
     */
    private static final Joiner CONTENT_LIST_JOINER = Joiner.on(',').skipNulls();
    private String _name;
    private BadgeFieldType _type;
    /**
     * Starts empty, so a field built with the no-arg constructor reports "" as content.
     */
    private ImmutableList<String> _contentList = ImmutableList.of();

    @Deprecated
    public BadgeField() {
    }

    /**
     * The class marks parameters non-null by default. A null contents list would replace the empty
     * default and make getContent fail.
     */
    public BadgeField(
            final String name,
            final BadgeFieldType type,
            final ImmutableList<String> contents) {
        this._name = name;
        this._type = type;
        this._contentList = contents;
    }

    @Nonnull
    public String getName() {
        return this._name;
    }

    @Nonnull
    public BadgeFieldType getType() {
        return this._type;
    }

    @Nonnull
    public String getContent() {
        return CONTENT_LIST_JOINER.join(this._contentList);

    }

    /**
     * Replaces the whole list and so changes equals and hashCode. Don't call it while the field
     * sits in a hash-based collection.
     */
    public void setContentList(final ImmutableList<String> contentList) {
        this._contentList = contentList;
    }

    @Nonnull
    public ImmutableList<String> getContentList() {
        return this._contentList;

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this._name, this._type, this._contentList);
    }

    @Override
    public boolean equals(
            final Object obj) {
        // Compares exact classes, so a subclass instance never equals a BadgeField.
        return this == obj
                || obj != null
                && this.getClass() == obj.getClass()
                && this.equalsBadgeField((BadgeField) obj);
    }

    private boolean equalsBadgeField(
            final BadgeField other) {
        return Objects.equal(this._name, other.getName())
                && Objects.equal(this._type, other.getType())
                && Objects.equal(this._contentList, other.getContentList());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", this._name)
                .add("type", this._type)
                .add("contentList", this._contentList)
                .toString();
    }
}
