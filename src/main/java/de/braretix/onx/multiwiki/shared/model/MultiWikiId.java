/*
 * Typed global id of a multi wiki that wraps a long through GlobalId. It reports
 * ItemType.MULTI_WIKI and dispatches an ItemIdVisitor to its overload for this class.
 */
package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class MultiWikiId extends GlobalId
{
    private static final long serialVersionUID = 1L;

    @Deprecated
    public MultiWikiId()
    {
        // needed by GWT
    }

    public MultiWikiId(final long id)
    {
        super(id);
    }

    @CheckForNull
    public static MultiWikiId valueOf(@Nullable final Long id)
    {
        // Maps a null Long to null and otherwise wraps the unboxed value.
        return (id == null) ? null : new MultiWikiId(id.longValue());
    }

    @Override
    public ItemType getType()
    {
        return ItemType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }
}
