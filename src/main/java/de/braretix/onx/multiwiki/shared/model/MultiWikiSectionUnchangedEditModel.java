/*
 * Edit model that carries only a section id, for a section sent back as unchanged. Equality and
 * hash code depend on that id alone, so two instances for the same section are equal. accept calls
 * the visitor's overload for the unchanged variant.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiSectionUnchangedEditModel implements MultiWikiSectionEditModel
{
    private static final long serialVersionUID = 1L;

    private MultiWikiSectionId _sectionId;

    @Deprecated
    public MultiWikiSectionUnchangedEditModel()
    {
        // needed for Serializable
    }

    public MultiWikiSectionUnchangedEditModel(final MultiWikiSectionId sectionId)
    {
        _sectionId = sectionId;
    }

    /**
     * A one-element array keeps the same equals and hashCode pattern as the changed variant.
     */
    @Nonnull
    private Object[] hashObjects()
    {
        return new Object[] { _sectionId };
    }

    @Override
    @Nonnull
    public MultiWikiSectionId getId()
    {
        return _sectionId;
    }

    @Override
    public <T> T accept(final MultiWikiSectionEditModelVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(final Object obj)
    {
        // instanceof rejects null and every other class. Two instances are equal exactly when
        // their section ids are equal, or both are null.
        return (this == obj)
               || ((obj instanceof MultiWikiSectionUnchangedEditModel)
                   && Arrays.equals(hashObjects(), ((MultiWikiSectionUnchangedEditModel)obj).hashObjects()));
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("sectionId", _sectionId).toString();
    }
}
