/*
 * Identifier of a news post, held as a string id without prefix and reported as item type POST.
 * Both accept methods pick the visit overload for NewsPostId, one on SearchableId.Visitor and one
 * on ItemIdVisitor.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsPostId extends StringItemId implements SearchableId.SearchableItemId
{
    private static final long serialVersionUID = 1L;

    public NewsPostId()
    {
        super();
    }

    public NewsPostId(final String idWithoutPrefix)
    {
        super(idWithoutPrefix);
    }

    @Override
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public ItemType getType()
    {
        return ItemType.POST;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }
}
