/*
 * Typed global id of a multi wiki section that wraps a long through GlobalId and reports
 * ItemType.MULTI_WIKI_SECTION. It also implements UserGeneratedHtmlContentId. Because of that it
 * has two accept methods, one for each visitor type, and each calls the overload for this class.
 */
package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.UserGeneratedHtmlContentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class MultiWikiVersionSectionId extends GlobalId implements UserGeneratedHtmlContentId
{
    private static final long serialVersionUID = 1L;

    @Deprecated
    public MultiWikiVersionSectionId()
    {
        // needed by GWT
    }

    public MultiWikiVersionSectionId(final long id)
    {
        super(id);
    }

    @CheckForNull
    public static MultiWikiVersionSectionId valueOf(@Nullable final Long id)
    {
        // Maps a null Long to null and otherwise wraps the unboxed value.
        return (id == null) ? null : new MultiWikiVersionSectionId(id.longValue());
    }

    @Override
    public ItemType getType()
    {
        return ItemType.MULTI_WIKI_SECTION;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }

    /**
     * Serves visitors over user-generated HTML content ids, separately from the ItemIdVisitor path
     * above.
     */
    @Override
    public <T> T accept(final UserGeneratedHtmlContentIdVisitor<T> v)
    {
        return v.visit(this);
    }
}
