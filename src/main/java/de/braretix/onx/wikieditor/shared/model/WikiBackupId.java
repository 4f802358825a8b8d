/*
 * Typed id for a wiki backup that shares its numeric value with a wiki editor id, so the two id
 * types convert into each other without a lookup. It also reports its ItemType and dispatches to
 * an ItemIdVisitor.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * Id eines Wiki-Backups.
 */
public final class WikiBackupId extends GlobalId
{

    /**
     * Accepts null: a null id maps to null, and any other id maps to the editor id with the same
     * number.
     */
    public static final Function<WikiBackupId, WikiEditorId> TO_WIKI_EDITOR_ID =
            new Function<WikiBackupId, WikiEditorId>()
            {
                @Override
                public WikiEditorId apply(final WikiBackupId input)
                {
                    return input != null ? input.toWikiEditorId() : null;
                }
            };

    private static final long serialVersionUID = -4767972971309000133L;

    @Deprecated
    public WikiBackupId()
    {
        super();
    }

    public WikiBackupId(final long id)
    {
        super(id);
    }

    /**
     * Liefert {@link WikiEditorId} für diesen WikiBackup. Die Container-IDs
     * sind also gleich.
     */
    @Nonnull
    public WikiEditorId toWikiEditorId()
    {
        // For example, WikiBackupId 42 gives WikiEditorId 42, and WikiEditorId.toWikiBackupId
        // reverses the conversion.
        return new WikiEditorId(getId());
    }

    @Override
    public ItemType getType()
    {
        return ItemType.WIKI_BACKUP;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v)
    {
        // Passing this as WikiBackupId makes the visitor run its overload for this type.
        return v.visit(this);
    }

}
