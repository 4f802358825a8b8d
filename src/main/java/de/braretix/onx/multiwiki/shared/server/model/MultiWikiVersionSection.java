/*
 * Immutable copy of a wiki version section that also acts as an Item. Every value is read once
 * from an IMultiWikiVersionSection, and the read-role set can be replaced while copying. Identity
 * rests on the section's id alone, so equals and hashCode ignore the headline, text, order and
 * roles. Two copies of the same section therefore compare equal even when their contents differ.
 * valueOf passes null through and otherwise delegates to the first constructor.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class MultiWikiVersionSection implements IMultiWikiVersionSection,
        Item<MultiWikiVersionSectionId> {

    private final MultiWikiVersionSectionId _id;

    private final MultiWikiVersionId _parentId;

    private final MultiWikiSectionId _sectionId;

    private final String _headline;

    private final String _text;

    private final int _order;

    private final ImmutableSet<String> _selectedRolesAllowedToRead;

    /**
     * Copies all seven values from the source, including its role set.
     */
    public MultiWikiVersionSection(@Nonnull final IMultiWikiVersionSection multiWikiSection) {

        _id = multiWikiSection.getId();
        _parentId = multiWikiSection.getParentId();
        _sectionId = multiWikiSection.getSectionId();
        _headline = multiWikiSection.getHeadline();
        _text = multiWikiSection.getText();
        _order = multiWikiSection.getOrder();
        _selectedRolesAllowedToRead = multiWikiSection.getSelectedRolesAllowedToRead();
    }

    /**
     * Copies the same values as the other constructor, except the read roles, which come from the
     * argument; this attaches a different role set without touching the source.
     */
    public MultiWikiVersionSection(@Nonnull final IMultiWikiVersionSection multiWikiSection,
            @Nonnull final ImmutableSet<String> selectedRolesAllowedToRead) {

        _id = multiWikiSection.getId();
        _parentId = multiWikiSection.getParentId();
        _sectionId = multiWikiSection.getSectionId();
        _headline = multiWikiSection.getHeadline();
        _text = multiWikiSection.getText();
        _order = multiWikiSection.getOrder();
        _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
    }

    /**
     * Returns null for null input and otherwise a new copy, so it suits callers that may have no
     * section.
     */
    @CheckForNull
    public static MultiWikiVersionSection valueOf(@Nullable final IMultiWikiVersionSection multiWikiSection) {

        return multiWikiSection == null
            ? null : new MultiWikiVersionSection(multiWikiSection);
    }

    @Override
    public MultiWikiVersionSectionId getId() {

        return _id;
    }

    @Override
    @Nonnull
    public MultiWikiVersionId getParentId() {

        return _parentId;
    }

    @Override
    public ComponentType getModuleType() {

        return StaticComponentType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {

        return v.visit(this);
    }

    @Override
    public String getHeadline() {

        return _headline;
    }

    @Override
    public String getText() {

        return _text;
    }

    @Override
    public MultiWikiSectionId getSectionId() {

        return _sectionId;
    }

    @Override
    public int getOrder() {

        return _order;
    }

    @Override
    public ImmutableSet<String> getSelectedRolesAllowedToRead() {

        return _selectedRolesAllowedToRead;
    }

    @Override
    public String toString() {

        // Shows the role set only as its size, or null when the field is null, so role names never
        // appear in the output; the full text is printed.
        return MoreObjects.toStringHelper(this).add("id", _id).add("parentId", _parentId).add("sectionId", _sectionId)
                .add("headline", _headline).add("text", _text).add("order", _order)
                .add("selectedRolesAllowedToRead", _selectedRolesAllowedToRead == null ? null : _selectedRolesAllowedToRead.size())
                .toString();
    }

    /**
     * Matches equals, because both use only getId; sections that are equal by id therefore share a
     * hash code.
     */
    @Override
    public int hashCode() {

        return getId().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The instanceof test would also reject null, so the check above is only a shortcut.
        // Because the class is final, no subclass can break the symmetry of equals.
        if (!(obj instanceof MultiWikiVersionSection)) {
            return false;
        }
        final MultiWikiVersionSection other = (MultiWikiVersionSection) obj;
        // Example: two copies of the same section, one built with an empty role set and one with
        // the source roles, are equal here because only their ids are compared.
        return getId().equals(other.getId());
    }
}
