/*
 * Adapts a stored wiki backup to the container Item interface, delegating the id and parent
 * lookups to the wrapped backup. The parent is the wiki editor the backup belongs to, and the
 * module type is fixed to the wiki editor component. FROM_DBBACKUP and of() both turn a null
 * backup into a null item, while the constructor accepts any value without checking it.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WikiBackupItem implements Item<WikiBackupId> {
    /**
     * Goes through of(), so a null element maps to null rather than to an item.
     */
    public static final Function<DBWikiBackup, WikiBackupItem> FROM_DBBACKUP = new Function<DBWikiBackup, WikiBackupItem>() {
        @Override
        public WikiBackupItem apply(final DBWikiBackup input) {
            return WikiBackupItem.of(input);
        }
    };

    /**
     * Fixed at construction; every Item method reads through it on each call.
     */
    final private DBWikiBackup _backup;

    public WikiBackupItem(@Nonnull final DBWikiBackup backup) {
        super();
        _backup = backup;
    }

    @CheckForNull
    public static WikiBackupItem of(@Nullable final DBWikiBackup wikiBackup) {
        if (wikiBackup != null) {
            return new WikiBackupItem(wikiBackup);
        }
        return null;
    }

    @Nonnull
    public DBWikiBackup getBackup() {
        return _backup;
    }

    @Override
    public WikiBackupId getId() {
        return _backup.getId();
    }

    @Override
    public WikiEditorId getParentId() {
        // The parent id is the backup's editor id, so a backup is nested under its editor.
        return _backup.getWikiEditorId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        // Passing this selects, at compile time, the visit overload for the WikiBackupItem type.
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("backup", _backup).toString();
    }

}
