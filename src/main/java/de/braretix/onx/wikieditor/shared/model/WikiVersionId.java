/*
 * Typed id for a wiki version that is also a UserGeneratedHtmlContentId. It therefore accepts two
 * kinds of visitor, the general ItemIdVisitor and the one for user-generated HTML content, and
 * each picks its overload for WikiVersionId.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.UserGeneratedHtmlContentId;

/**
 * Id einer Wiki-Version.
 */
public final class WikiVersionId extends GlobalId implements UserGeneratedHtmlContentId
{

    private static final long serialVersionUID = -1994760401195868968L;

    @Deprecated
    public WikiVersionId()
    {
        super();
    }

    public WikiVersionId(final long id)
    {
        super(id);
    }

    @Override
    public ItemType getType()
    {
        return ItemType.WIKI_VERSION;
    }

    /**
     * Both accept methods pass this as WikiVersionId, so each visitor runs its overload for that
     * type.
     */
    @Override
    public <T> T accept(ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }

    @Override
    public <T> T accept(UserGeneratedHtmlContentIdVisitor<T> v)
    {
        return v.visit(this);
    }

}
