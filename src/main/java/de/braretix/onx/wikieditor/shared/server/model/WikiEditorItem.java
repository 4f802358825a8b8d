/*
 * Adapts a stored wiki editor to the container Item interface, reading the id and parent id from
 * the wrapped editor on every call. Unlike the backup and version items, the parent is a GlobalId
 * taken from the editor record itself, so the editor sits under whatever container that record
 * names. The module type is fixed to the wiki editor component. FROM_DBEDITOR and of() map a null
 * editor to a null item, while the constructor does no check.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WikiEditorItem implements Item<WikiEditorId> {
    /**
     * Maps through of(), so a null input yields null; it can be used with Guava transforms over
     * stored editors.
     */
    public static final Function<DBWikiEditor, WikiEditorItem> FROM_DBEDITOR = new Function<DBWikiEditor, WikiEditorItem>() {
        @Override
        public WikiEditorItem apply(final DBWikiEditor input) {
            return WikiEditorItem.of(input);
        }
    };

    /**
     * Set once in the constructor; getEditor hands out this same reference.
     */
    final private DBWikiEditor _editor;

    public WikiEditorItem(@Nonnull final DBWikiEditor editor) {
        super();
        _editor = editor;
    }

    @CheckForNull
    public static WikiEditorItem of(@Nullable final DBWikiEditor wikiEditor) {
        if (wikiEditor != null) {
            return new WikiEditorItem(wikiEditor);
        }
        return null;
    }

    @Nonnull
    public DBWikiEditor getEditor() {
        return _editor;
    }

    @Override
    public WikiEditorId getId() {
        return _editor.getId();
    }

    @Override
    public GlobalId getParentId() {
        // Returns whatever parent id the stored editor holds, typed as GlobalId.
        return _editor.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        // Passing this selects, at compile time, the visit overload for the WikiEditorItem type.
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("editor", _editor).toString();
    }

}
