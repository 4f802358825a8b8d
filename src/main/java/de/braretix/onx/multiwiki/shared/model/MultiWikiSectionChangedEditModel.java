/*
 * Edit model for a section whose content is sent back as changed, carrying the section id,
 * headline, text and selected role names. Equality and hashing compare all four fields as a value
 * through one shared array from hashObjects. Because the class is final, instanceof in equals
 * cannot match a subclass. accept calls the visitor's overload for the changed variant.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class MultiWikiSectionChangedEditModel implements MultiWikiSectionEditModel
{
    private static final long serialVersionUID = 1L;

    private MultiWikiSectionId _sectionId;
    private String _headline;
    private String _text;
    private ImmutableList<String> _selectedRolesAllowedToRead;

    @Deprecated
    public MultiWikiSectionChangedEditModel()
    {
        // needed due to serializable
    }

    /**
     * sectionId may be null. The matchedRoleNameLists argument becomes the selected roles allowed
     * to read.
     */
    public MultiWikiSectionChangedEditModel(@Nullable final MultiWikiSectionId sectionId, final String headline,
            final String text, final ImmutableList<String> matchedRoleNameLists)
    {
        _sectionId = sectionId;
        _headline = headline;
        _text = text;
        _selectedRolesAllowedToRead = matchedRoleNameLists;
    }

    /**
     * Single source of the fields that equals and hashCode use. A field added to the class counts
     * toward equality only if it is also added here.
     */
    @Nonnull
    private Object[] hashObjects()
    {
        return new Object[] { _sectionId, _headline, _text, _selectedRolesAllowedToRead };
    }

    @Nonnull
    public String getHeadline()
    {
        return _headline;
    }

    @Nonnull
    public String getText()
    {
        return _text;
    }

    @Override
    public MultiWikiSectionId getId()
    {
        return _sectionId;
    }

    @Nonnull
    public ImmutableList<String> getSelectedRolesAllowedToRead()
    {
        return _selectedRolesAllowedToRead;
    }

    @Override
    public <T> T accept(final MultiWikiSectionEditModelVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(final Object obj)
    {
        // instanceof is false for null, so null returns false. Arrays.equals then compares element
        // by element with equals and treats two null entries as equal.
        return (this == obj)
               || ((obj instanceof MultiWikiSectionChangedEditModel)
                   && Arrays.equals(hashObjects(), ((MultiWikiSectionChangedEditModel)obj).hashObjects()));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same array that equals compares, so equal instances always get equal hash
        // codes.
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("sectionId", _sectionId).add("headline", _headline)
            .add("text", _text).add("selectedRolesAllowedToRead", _selectedRolesAllowedToRead).toString();
    }
}
