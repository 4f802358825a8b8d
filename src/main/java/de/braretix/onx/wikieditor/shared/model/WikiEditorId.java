/*
 * Typed id for a wiki editor. It reports ItemType.WIKI_EDITOR, dispatches to the matching
 * ItemIdVisitor overload and converts to the backup id with the same number.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * Id eines Wiki-Editors.
 */
public final class WikiEditorId extends GlobalId
{

    private static final long serialVersionUID = 2558327668117643195L;

    @Deprecated
    public WikiEditorId()
    {
        super();
    }

    public WikiEditorId(final long id)
    {
        super(id);
    }

    @Override
    public ItemType getType()
    {
        return ItemType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }

    /**
     * Liefert {@link WikiBackupId} für diesen Wiki. Die Container-IDs sind also
     * gleich.
     */
    @Nonnull
    public WikiBackupId toWikiBackupId()
    {
        // Keeps the numeric value: WikiEditorId 42 gives WikiBackupId 42, and
        // WikiBackupId.toWikiEditorId leads back to 42.
        return new WikiBackupId(getId());
    }

}
