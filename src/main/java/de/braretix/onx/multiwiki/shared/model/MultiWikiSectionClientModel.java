/*
 * Client view of one section: id, headline, text, the role names allowed to read it, and a version
 * id. Equality and hashing cover all five fields through getHashObjects. The version id is the one
 * field that can change after construction, through setCurrentVersionId. Changing it therefore
 * changes both equals and hashCode. An instance already stored in a hash set, or used as a map
 * key, would then sit under its old hash.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MultiWikiSectionClientModel implements Identifiable<MultiWikiSectionId>, Serializable
{
    private static final long serialVersionUID = 1L;

    private MultiWikiSectionId _sectionId;
    private String _headline;
    private String _text;
    private ImmutableList<String> _selectedRolesAllowedToRead;
    private MultiWikiVersionId _currentVersionId;

    @Deprecated
    public MultiWikiSectionClientModel()
    {
        // needed for Serializable
    }

    /**
     * sectionId may be null. The matchedRoleNameLists argument becomes the selected roles allowed
     * to read.
     */
    public MultiWikiSectionClientModel(@Nullable final MultiWikiSectionId sectionId,
            @Nonnull final String headline, @Nonnull final String text,
            @Nonnull final ImmutableList<String> matchedRoleNameLists, @Nonnull final MultiWikiVersionId currentVersionId)
    {
        _sectionId = sectionId;
        _headline = headline;
        _text = text;
        _selectedRolesAllowedToRead = matchedRoleNameLists;
        _currentVersionId = currentVersionId;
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

    @Nonnull
    private Object[] getHashObjects()
    {
        // Unlike the edit models, the version id is part of equality here. Two otherwise identical
        // sections with different version ids are therefore unequal.
        return new Object[] { _sectionId, _headline, _text, _selectedRolesAllowedToRead, _currentVersionId };
    }

    @Override
    public boolean equals(final Object obj)
    {
        // A same-reference check returns true first. Otherwise the other object must be a
        // MultiWikiSectionClientModel, and all five fields are compared element by element.
        return (this == obj)
               || ((obj != null) && (obj instanceof MultiWikiSectionClientModel)
                   && Arrays.equals(getHashObjects(), ((MultiWikiSectionClientModel)obj).getHashObjects()));
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(getHashObjects());
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("sectionId", _sectionId).add("headline", _headline)
            .add("text", _text)
            .add("selectedRolesAllowedToRead", (_selectedRolesAllowedToRead == null) ? null : _selectedRolesAllowedToRead.size())
            .add("currentVersionId", _currentVersionId).toString();
    }

    @Nonnull
    public MultiWikiVersionId getCurrentVersionId()
    {
        return _currentVersionId;
    }

    /**
     * Changes the equality and hash code of this instance, as noted above.
     */
    public void setCurrentVersionId(@Nonnull final MultiWikiVersionId versionId)
    {
        _currentVersionId = versionId;
    }
}
